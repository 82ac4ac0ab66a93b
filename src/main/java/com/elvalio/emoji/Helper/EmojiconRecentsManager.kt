/*
 * Keeps at most MAX_RECENTS emoji, newest first. The list is read once from shared preferences
 * when the manager is built and written back as a space-separated string after each addition, so a
 * new manager sees what an older one saved.
 */
package com.elvalio.emoji.Helper

import android.content.Context
import android.content.SharedPreferences
import com.elvalio.emoji.emoji.Emojicon

/** Keeps the recently used emoji, most recent first, in the library's preferences. */
class EmojiconRecentsManager(context: Context) : EmojiconRecents {

    val recents: MutableList<Emojicon> = getPreferences(context).getString(RECENTS, "")!!
        .split(" ").filter { it.isNotEmpty() }.map { Emojicon(it) }.toMutableList()

    override fun addRecentEmoji(context: Context, emojicon: Emojicon) {
        recents.remove(emojicon)
        recents.add(0, emojicon)
        // Removing first keeps each emoji once, so a repeat only moves to the front. The list
        // grows by at most one, and only index MAX_RECENTS, the 41st entry, ever needs dropping.
        if (recents.size > MAX_RECENTS) recents.removeAt(MAX_RECENTS)
        getPreferences(context).edit().putString(RECENTS, recents.joinToString(" ") { it.emoji }).apply()
    }

    companion object {
        const val MAX_RECENTS = 40
        private const val RECENTS = "recent_emojis"

        @JvmStatic
        fun getPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences("com.elvalio.emoji", Context.MODE_PRIVATE)
    }
}
