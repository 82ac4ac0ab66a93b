/*
 * Pairs a sticker id with its drawable resource id; toString prints both fields.
 */
package com.elvalio.emoji.sticker

import androidx.annotation.DrawableRes

data class StaticSticker(val stickerId: String, @DrawableRes val stickerResDrawableId: Int) {

    override fun toString(): String {
        // Quotes the id but not the numeric resource id.
        return "StaticSticker(stickerId='$stickerId', stickerResDrawableId=$stickerResDrawableId)"
    }
}
