/*
 * Builds the emoji, sticker and GIF panel as a view inside the host's layout that starts hidden;
 * it is shown or hidden by setting its height and visibility. The init block fills the category
 * strip and wires the tabs. select then swaps a fresh adapter and column count into the one shared
 * grid and records the chosen tab on the actions object. Emoji taps go through EmojiAdapter, which
 * saves a recent and then notifies the click listener. Showing, dismissing and the listeners are
 * driven from outside by the actions object.
 */
package com.elvalio.emoji.Helper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvalio.emoji.Actions.EmojIconActions
import com.elvalio.emoji.Helper.EmoticonKeyboardLayout.*
import com.elvalio.emoji.R
import com.elvalio.emoji.emoji.Emojicon
import com.elvalio.emoji.gif.GIFData
import com.elvalio.emoji.gif.tenor.TenorAdapter
import com.elvalio.emoji.sticker.StaticStickerData

/** The panel of emoji, stickers and GIFs that [EmojIconActions] shows in place of the keyboard. */
@SuppressLint("ViewConstructor")
class EmojiconsPopupRelativeLayout(
    private val actions: EmojIconActions,
    rootView: View,
    context: Context,
    private var useSystemDefault: Boolean,
    private val keyboardHeight: Int,
    layout: EmoticonKeyboardLayout
) : RelativeLayout(context) {

    fun interface OnEmojiconClickedListener {
        fun onEmojiconClicked(emojicon: Emojicon?)
    }

    fun interface OnEmojiconBackspaceClickedListener {
        fun onEmojiconBackspaceClicked(v: View)
    }

    /**
     * Read again on every tap of the Recent label, so emoji added while the panel is open appear
     * on the next tap.
     */
    private val recents = EmojiconRecentsManager(context)
    private var showing = false
    private var dismissListener: PopUpDismissListener? = null
    private var emojiconClickedListener: OnEmojiconClickedListener? = null
    private var backspaceClickedListener: OnEmojiconBackspaceClickedListener? = null
    private val grid: RecyclerView
    private val categories: LinearLayout
    private val tabs = mapOf(Emoticon to R.id.tabEmoji, Sticker to R.id.tabSticker, Gif to R.id.tabGif)

    init {
        inflate(context, R.layout.emojicons_popup, this)
        setBackgroundColor(Color.LTGRAY)
        visibility = GONE
        grid = findViewById<RecyclerView>(R.id.emojiGrid)!!
        categories = findViewById<LinearLayout>(R.id.emojiCategories)!!
        // The Recent label copies the list when tapped, so later additions don't change the list
        // an adapter already holds.
        addCategory(context.getString(R.string.recent)) { recents.recents.toList() }
        // Each category's label is its own first emoji.
        Emojicon.CATEGORIES.forEach { category -> addCategory(category[0].emoji) { category } }
        view(R.id.tabSticker).visibility =
            if (StaticStickerData.showStaticStickerInEmojiconsPopup) VISIBLE else GONE
        view(R.id.tabGif).visibility = if (GIFData.showGIFInEmojiPopup) VISIBLE else GONE
        tabs.forEach { (tab, id) -> view(id).setOnClickListener { select(tab) } }
        view(R.id.backspace).setOnClickListener { backspaceClickedListener?.onEmojiconBackspaceClicked(it) }
        view(R.id.gifSearch).setOnClickListener {
            actions.isToEnterSearchModeRequest = true
            actions.doShowEmojiActionPerform()
            actions.enterSearchMode()
        }
        // The requested tab is used only when its button is visible. A hidden sticker or GIF tab
        // falls back to the emoji tab.
        select(if (view(tabs.getValue(layout)).visibility == VISIBLE) layout else Emoticon)
    }

    private fun view(id: Int) = findViewById<View>(id)!!

    private fun addCategory(label: String, emojicons: () -> List<Emojicon>) {
        categories.addView(TextView(context).apply {
            text = label
            setPadding(24, 16, 24, 16)
            setOnClickListener { show(EmojiAdapter(emojicons()), 8) }
        })
    }

    private fun select(tab: EmoticonKeyboardLayout) {
        // Stored on the actions both for the initial choice and for each tab tap, so the actions
        // always know the tab last shown.
        actions.lastEmoticonKeyboard = tab
        categories.visibility = if (tab == Emoticon) VISIBLE else GONE
        view(R.id.gifSearch).visibility = if (tab == Gif) VISIBLE else GONE
        // Columns per tab are 8 for emoji, 4 for stickers and 3 for GIFs.
        when (tab) {
            Emoticon -> show(EmojiAdapter(Emojicon.CATEGORIES[0]), 8)
            Sticker -> show(StaticStickerAdapter(), 4)
            // The GIF adapter is attached empty and fills in once its background load posts back.
            // The load searches for the actions' current search string, or shows featured GIFs
            // when that string is blank.
            Gif -> show(TenorAdapter(context).apply { loadAndShowTenor(actions.searchString) }, 3)
        }
    }

    private fun show(adapter: RecyclerView.Adapter<*>, columns: Int) {
        // A new layout manager on each call lets the column count change with the tab.
        grid.layoutManager = GridLayoutManager(context, columns)
        grid.adapter = adapter
    }

    fun showAtBottom() {
        // Prefers the constructor's height. When that is 0 or less it uses the height saved under
        // keyboard_height, or 250 dp when none was saved (750 px at density 3).
        showAtLocation(if (keyboardHeight > 0) keyboardHeight else EmojiconRecentsManager.getPreferences(context)
            .getInt("keyboard_height", (250 * resources.displayMetrics.density).toInt()))
    }

    fun showAtLocation(height: Int) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height).apply { addRule(ALIGN_PARENT_BOTTOM) }
        visibility = VISIBLE
        showing = true
    }

    fun isShowing() = showing

    fun dismiss() {
        // Returns early when already hidden, so the dismiss listener fires once for each showing.
        if (!showing) return
        showing = false
        visibility = GONE
        dismissListener?.onDismiss()
    }

    fun setOnDismissListener(listener: PopUpDismissListener) {
        dismissListener = listener
    }

    fun setOnEmojiconClickedListener(listener: OnEmojiconClickedListener) {
        emojiconClickedListener = listener
    }

    fun setOnEmojiconBackspaceClickedListener(listener: OnEmojiconBackspaceClickedListener) {
        backspaceClickedListener = listener
    }

    fun updateUseSystemDefault(useSystemDefault: Boolean) {
        this.useSystemDefault = useSystemDefault
        // Rebinding re-runs onBindViewHolder, which re-spans each visible emoji cell with the new
        // setting.
        grid.adapter?.notifyDataSetChanged()
    }

    /**
     * Emoji grid over a fixed list. It reads the panel's useSystemDefault at bind time, not when
     * it is built.
     */
    private inner class EmojiAdapter(val emojicons: List<Emojicon>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = emojicons.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(context).apply {
                textSize = 26f
                gravity = Gravity.CENTER
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as TextView
            val emojicon = emojicons[position]
            // A fresh SpannableString on each bind gives spans sized to the cell's current text
            // size, using the current system-emoji setting.
            cell.text = SpannableString(emojicon.emoji).also {
                Emojicon.setSpans(context, it, cell.textSize.toInt(), useSystemDefault)
            }
            cell.setOnClickListener {
                // The recent is saved before the listener runs, so the listener already finds it
                // in the recents.
                recents.addRecentEmoji(context, emojicon)
                emojiconClickedListener?.onEmojiconClicked(emojicon)
            }
        }
    }
}
