/*
 * Shows Tenor GIF previews in a grid. loadAndShowTenor fetches on a new background thread and
 * posts the result to the main thread, where the list is swapped and the grid refreshed. A tap
 * forwards that GIF to the listener in GIFData, if one is set.
 */
package com.elvalio.emoji.gif.tenor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elvalio.emoji.gif.GIFData

/** Grid of Tenor GIFs; a tap hands the GIF to [GIFData.tenorClickedListener]. */
class TenorAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var gifs = emptyList<TenorGif>()

    /** Loads off the main thread, then shows the GIFs. */
    fun loadAndShowTenor(searchString: String?) {
        Thread {
            val loaded = Tenor.load(searchString)
            Handler(Looper.getMainLooper()).post {
                // The list is replaced only on the main thread, where RecyclerView reads it. A
                // failed load gives an empty list and so empties the grid.
                gifs = loaded
                notifyDataSetChanged()
            }
        }.start()
    }

    override fun getItemCount() = gifs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(ImageView(context).apply {
        // Each cell is a fixed 96 dp high, for example 288 px at density 3.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (96 * resources.displayMetrics.density).toInt())
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gif = gifs[position]
        Glide.with(context).load(gif.previewUrl).into(holder.itemView as ImageView)
        holder.itemView.setOnClickListener { GIFData.tenorClickedListener?.onTenorGifClicked(gif) }
    }
}
