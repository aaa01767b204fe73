/*
 * Builds a Picasso instance whose downloads go through the given Retrofit service instead of
 * Picasso's own network code. load can record a call name for a URL in urlNames, and the
 * downloader reads it back when Picasso fetches that URL, passing it to the service and to
 * ApiUtils.addApiLogic.
 */
package co.galvania.android.core.spencerpicasso

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import co.galvania.android.core.api.ApiUtils
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class SpencerPicasso(context: Context, private val picassoService: IPicassoService) {
    private val urlNames = java.util.HashMap<String, String>()
    private val picassoCache = LruCache(context)
    private val picasso: Picasso = with (Picasso.Builder(context)) {
        memoryCache(picassoCache)
        downloader(SpencerPicassoDownloader {
            // URLs loaded without a call name are fetched with an empty name.
            val apiCallName = synchronized(urlNames) { urlNames[it] } ?: ""
            ApiUtils.addApiLogic(picassoService.getImageByUrl(it, apiCallName), apiCallName)
        })
        build()
    }

    fun load(url: String, apiCallName: String? = null): RequestCreator {
        apiCallName?.run { synchronized(urlNames) { urlNames[url] = this } }

        // Blank URLs reach Picasso as null, the same as having no path.
        val validUrl = if (url.isBlank()) null else url
        return picasso.load(validUrl)
    }

    fun cancelRequest(imageView: ImageView) { picasso.cancelRequest(imageView) }

    fun invalidate(url: String) { picasso.invalidate(Uri.parse(url)) }

    fun clearCache() { picassoCache.clear() }
}
