/*
 * Holds GIF settings and Tenor listeners as companion state shared by all callers, and hands the
 * API key to Tenor.
 */
package com.elvalio.emoji.gif

import com.elvalio.emoji.gif.tenor.Tenor
import com.elvalio.emoji.gif.tenor.TenorClickListener

class GIFData {

    companion object {

        /**
         * Starts false and stays so until a caller sets it.
         */
        var showGIFInEmojiPopup = false

        var tenorSearchModeChangeListener: TenorSearchModeChangeListener? = null

        var tenorClickedListener: TenorClickListener? = null

        fun initializeTenor(tenorKey: String) {
            Tenor.initialize(tenorKey)
        }
    }
}
