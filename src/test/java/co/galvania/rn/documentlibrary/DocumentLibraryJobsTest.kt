/*
 * Checks that global search lists matching document library files and folders once the module is
 * enabled in the backend configuration. Tapping a folder opens it in the library's React Native
 * screen.
 */
package co.galvania.rn.documentlibrary

import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration

/** The document library's files and folders in the global search. */
@RunWith(HostRunner::class)
class DocumentLibraryJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun globalSearchShowsTheLibrarysFilesAndFoldersAndAFolderOpensInTheLibrary() {
        val backend = driver.startBackend()
        // The library's results take part in search only with this module enabled.
        backend.state.getAsJsonObject("configuration").getAsJsonArray("enabled_modules").add("module_documentlibrary")
        driver.launch().signIn().tap("btn_search")

        // a file comes with its type and size from its storage record; a folder as it is
        driver.type("txt_search", "handbook").advance(Duration.ofSeconds(1))
        driver.find("Employee handbook")
        val texts = driver.texts()
        // A file's row shows its type and size, starting "PDF - ", while the folder shows as it
        // is.
        assertTrue(texts.toString(), texts.containsAll(listOf("Document library", "Employee handbook", "Handbooks")) && texts.any { it.startsWith("PDF - ") })
        // A library entry that does not match "handbook" is left out.
        assertTrue(texts.toString(), "Holiday calendar" !in texts)

        driver.tap("Handbooks")
        assertEquals(SpencerReactNativeActivity::class.java, driver.top?.javaClass)
        assertEquals("module_documentlibrary_overview", driver.top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_REACT_NATIVE_MODULE))
        // The opened screen shows the tapped folder's name among its properties.
        assertTrue(driver.texts().toString(), driver.texts().any { "folderName: Handbooks" in it })
    }
}
