/*
 * Checks that FontHelper maps a forecast condition code to a glyph string from the app's resources
 * and that it loads a typeface.
 */
package co.galvania.android.weather

import co.galvania.android.weather.tools.FontHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val fontHelper = FontHelper(context)

    @Test
    fun aForecastCodeShowsTheGlyphOfItsWholeNumberInTheIconFont() {
        // Code 31.9 is read as condition 31 (clear night), not rounded up to 32 (sunny).
        assertEquals(context.getString(R.string.f31), fontHelper.getIconFromFont(31.9f))
        // A whole code maps straight to its own string resource.
        assertEquals(context.getString(R.string.f32), fontHelper.getIconFromFont(32f))
        // A null typeface would point to the icon font failing to load.
        assertNotNull(fontHelper.typeFace)
    }
}
