package com.elvalio.emoji.gif.tenor

import android.util.Log
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/** A GIF of Tenor: [previewUrl] is shown in the grid, [url] is the GIF to send. */
data class TenorGif(val previewUrl: String, val url: String)

/** Asks Tenor's GIF API (v2) for the featured GIFs or the results of a search. */
object Tenor {

    /** Where the API is, e.g. a local stand-in. */
    @JvmStatic
    var baseUrl = "https://tenor.googleapis.com/v2/"

    private var key: String? = null

    @JvmStatic
    fun initialize(key: String) {
        this.key = key
    }

    /** The featured GIFs when [searchString] is null or blank, else its results; none on a failure. */
    fun load(searchString: String?): List<TenorGif> = try {
        val query = if (searchString.isNullOrBlank()) "featured?" else "search?q=${URLEncoder.encode(searchString, "UTF-8")}&"
        val apiKey = URLEncoder.encode(requireNotNull(key) { "Tenor.initialize was not called" }, "UTF-8")
        val results = JSONObject(URL("$baseUrl${query}key=$apiKey").readText()).getJSONArray("results")
        (0 until results.length()).map {
            val result = results.getJSONObject(it)
            val media = result.getJSONObject("media_formats")
            TenorGif(media.getJSONObject("tinygif").getString("url"), media.getJSONObject("gif").getString("url"))
        }
    } catch (e: Exception) {
        Log.e("reve.emoji.log", "Tenor GIFs could not be loaded", e)
        emptyList()
    }
}
