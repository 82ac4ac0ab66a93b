/*
 * Keeps one ordered sticker list, a popup flag and a send listener in companion state shared by
 * every caller.
 */
package com.elvalio.emoji.sticker

import androidx.annotation.DrawableRes

import com.elvalio.emoji.Actions.OnStaticStickerSendListener

class StaticStickerData {

    companion object {

        val staticDataList = ArrayList<StaticSticker>()

        var showStaticStickerInEmojiconsPopup: Boolean = false

        /**
         * Appends in call order and does not check for duplicates, so adding the same name twice
         * gives two entries.
         */
        fun addSticker(name: String, @DrawableRes drawableId: Int) {
            staticDataList.add(StaticSticker(name, drawableId))
        }

        var onStaticStickerSendListener: OnStaticStickerSendListener? = null
    }
}
