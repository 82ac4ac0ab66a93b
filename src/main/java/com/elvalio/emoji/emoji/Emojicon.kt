package com.elvalio.emoji.emoji

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.Spanned
import android.text.style.ImageSpan
import com.elvalio.emoji.R

/** One emoji of the panel. The library's emoji are the code points of [RANGES], one category each. */
data class Emojicon(val emoji: String) {

    companion object {

        /** Smileys, animals, food, travel. */
        private val RANGES = listOf(0x1F600..0x1F64F, 0x1F400..0x1F43F, 0x1F345..0x1F37F, 0x1F680..0x1F6C5)

        @JvmField
        val CATEGORIES = RANGES.map { range -> range.map { Emojicon(String(Character.toChars(it))) } }

        /**
         * Draws each of the library's emoji in [text] with its own image, sized [size] pixels, or
         * with the system font when [useSystemDefault]. The characters stay as they are.
         */
        @JvmStatic
        fun setSpans(context: Context, text: Spannable, size: Int, useSystemDefault: Boolean) {
            text.getSpans(0, text.length, ImageSpan::class.java).forEach(text::removeSpan)
            if (useSystemDefault) return
            var i = 0
            while (i < text.length) {
                val codePoint = Character.codePointAt(text, i)
                val end = i + Character.charCount(codePoint)
                if (RANGES.any { codePoint in it }) {
                    val image = context.getDrawable(R.drawable.emoji)!!.mutate()
                    image.setTint(Color.HSVToColor(floatArrayOf(codePoint * 47 % 360f, .8f, .9f)))
                    image.setBounds(0, 0, size, size)
                    text.setSpan(ImageSpan(image), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                i = end
            }
        }
    }
}
