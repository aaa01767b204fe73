/*
 * Checks UriBuilder's layout: the first path segment becomes the host and the rest become path
 * segments. Parameters read back through UriUtils.getParameters, and clear() resets a reused
 * builder. A link without a scheme gets the builder's scheme.
 */
package co.selrania.android.utils.uri

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriBuilderTest {

    @Test
    fun buildsRouteUriWhoseParametersReadBackAsSet() {
        val builder = UriBuilder("spencer")
        // The URL is encoded first so its own & and = don't split into extra parameters; the map
        // read back still holds the encoded form.
        val url = Uri.encode("https://news.example/item?id=5&lang=nl")
        val uri = builder.clear()
            .setPath("module_companynews/item_detail")
            .setParam("news_item_id", "5")
            .setParam("url", url)
            .build()

        assertEquals("spencer", uri.scheme)
        assertEquals("module_companynews", uri.host)
        assertEquals(listOf("item_detail"), uri.pathSegments)
        assertEquals(mapOf("news_item_id" to "5", "url" to url), UriUtils.getParameters(uri))

        // the shared builder starts over after clear()
        assertEquals("spencer://home", builder.clear().setPath("home").build().toString())
    }

    @Test
    fun schemeLessLinkGetsTheBuildersScheme() {
        val uri = UriBuilder.Builder("http").setUri(Uri.parse("www.example.com/help?q=a b")).build()

        assertEquals("http://www.example.com/help?q=a%20b", uri.toString())
    }
}
