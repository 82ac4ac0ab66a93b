package com.elvalio.emoji.gif

/** Told when the GIF search mode starts (true) and ends (false). */
fun interface TenorSearchModeChangeListener {
    fun onTenorSearchModeChange(searchMode: Boolean)
}
