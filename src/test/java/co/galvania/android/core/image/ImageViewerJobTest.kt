/*
 * Opens the image viewer as a React Native screen would, by calling presentImagesForCollection on
 * SpencerRNNavigation with a native array of imageUrl and caption maps. It checks the start page,
 * the counter and caption as the page changes, and that close leaves the viewer.
 */
package co.galvania.android.core.image

import androidx.viewpager.widget.ViewPager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The image viewer, opened on a collection as a React Native screen does. */
@RunWith(HostRunner::class)
class ImageViewerJobTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun viewerShowsTheChosenPageWithCounterAndCaption() {
        driver.startBackend()
        driver.launch().signIn()
        val backend = driver.backend
        // the JS side's call on the bridge, from the screen on top
        val react = ReactApplicationContext(driver.app).apply { onHostResume(driver.top) }
        SpencerRNNavigation(react).presentImagesForCollection(Arguments.makeNativeArray(listOf(
            mapOf("imageUrl" to backend.url("media/front.jpg"), "caption" to "Front desk"),
            mapOf("imageUrl" to backend.url("media/car-park.jpg"), "caption" to "Car park"))), null, false, 1)
        driver.settle()

        assertEquals(driver.screen(), ImageDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), "2/2" in driver.texts() && "Car park" in driver.texts())
        // a swipe back to the first page
        (driver.find("pager") as ViewPager).currentItem = 0
        driver.settle()
        assertTrue(driver.texts().toString(), "1/2" in driver.texts() && "Front desk" in driver.texts())

        driver.tap("btn_close")
        assertTrue(driver.screen(), driver.top !is ImageDetailActivity)
    }
}
