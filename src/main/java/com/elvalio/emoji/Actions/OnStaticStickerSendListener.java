/*
 * Callback that sends the static sticker with the given id.
 */
package com.elvalio.emoji.Actions;

public interface OnStaticStickerSendListener {
    void sendStaticSticker(String stickerId);
}
