package com.elvalio.emoji.gif.tenor

/** Receives the GIF the user tapped. */
fun interface TenorClickListener {
    fun onTenorGifClicked(gif: TenorGif)
}
