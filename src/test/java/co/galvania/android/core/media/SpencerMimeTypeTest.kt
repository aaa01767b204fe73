/*
 * Checks the SpencerMimeType lookups in both directions, from extension to MIME type and back. It
 * also checks parseMimeType, which gives a pair of display label and icon drawable.
 */
package co.galvania.android.core.media

import co.selrania.android.spencer.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SpencerMimeTypeTest {

    @Test
    fun extensionsAndMimeTypesMapBothWays() {
        assertEquals(SpencerMimeType.OPEN_DOCUMENT, SpencerMimeType.resolveFromExtension("docx"))
        // several extensions share a type: the first listed comes back
        assertEquals("jpg", SpencerMimeType.resolveExtensionFromMimeType(SpencerMimeType.IMAGE_JPEG))
        // An extension with no entry yields null rather than a default type.
        assertNull(SpencerMimeType.resolveFromExtension("exe"))
    }

    @Test
    fun iconFollowsTheType() {
        // GIF has its own icon, while PNG gets the general image icon. In both the label is the
        // upper-cased subtype.
        assertEquals("GIF" to R.drawable.ico_gif, SpencerMimeType.parseMimeType("image/gif"))
        assertEquals("PNG" to R.drawable.ico_image, SpencerMimeType.parseMimeType("image/png"))
        assertEquals(R.drawable.ico_ms_word, SpencerMimeType.parseMimeType(SpencerMimeType.OPEN_DOCUMENT).second)
        // Types without a specific icon, such as zip, fall back to the generic document icon.
        assertEquals(R.drawable.ico_document, SpencerMimeType.parseMimeType("application/zip").second)
    }
}
