/*
 * Re-spans the whole text with emoji images on every text change. When a media listener is set,
 * the input connection it hands the soft keyboard accepts GIF, PNG and JPEG content and passes
 * each committed content URI to that listener. setUseSystemDefault re-runs the span pass at once,
 * so text already in the field switches between the library's images and the system font.
 */
package com.elvalio.emoji.Helper

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import com.elvalio.emoji.emoji.Emojicon

/**
 * An EditText that draws emoji with the library's images unless it uses the system's, and hands
 * images that a soft keyboard commits to its [ImageKeyboardSupportMediaListener].
 */
class EmojiconEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    private var useSystemDefault = false
    private var mediaListener: ImageKeyboardSupportMediaListener? = null

    fun setUseSystemDefault(useSystemDefault: Boolean) {
        this.useSystemDefault = useSystemDefault
        // onTextChanged ignores its arguments and re-spans the whole text, so this call just
        // applies the new setting to text already present.
        onTextChanged(text, 0, 0, 0)
    }

    fun setImageKeyboardSupportMediaListener(listener: ImageKeyboardSupportMediaListener?) {
        mediaListener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        Emojicon.setSpans(context, getText(), textSize.toInt(), useSystemDefault)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        // Without a listener the plain connection is returned and no MIME types are declared, so
        // the keyboard's commitContent gets the default refusal.
        val listener = mediaListener ?: return connection
        outAttrs.contentMimeTypes = arrayOf("image/gif", "image/png", "image/jpeg")
        return object : InputConnectionWrapper(connection, false) {
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
                // Read access is requested only when the keyboard granted it. The content is then
                // reported and accepted (true) whatever the listener does with it.
                if (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) info.requestPermission()
                listener.onMediaSelected(info.contentUri)
                return true
            }
        }
    }
}
