/*
 * Records an emoji as recently used, given a context.
 */
package com.elvalio.emoji.Helper;

import android.content.Context;

import com.elvalio.emoji.emoji.Emojicon;

public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
