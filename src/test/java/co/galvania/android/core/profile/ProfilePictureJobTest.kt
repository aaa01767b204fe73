package co.galvania.android.core.profile

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import co.galvania.android.core.user.detail.UserDetailActivity
import co.selrania.android.spencer.core.R
import com.obravia.android.spencer.core.view.MediaImageView
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** The profile picture: changed from the device's library and removed, taken with its camera; a tap on it opens the user's detail. */
@RunWith(HostRunner::class)
class ProfilePictureJobTest {

    private val driver = Driver()
    private val uuid = "3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60"

    @After
    fun tearDown() = driver.close()

    @Test
    fun pictureFromTheLibraryIsUploadedShownAndRemoved() {
        driver.startBackend()
        driver.launch().signIn()
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        driver.tap("Profile").tap("btn_edit_profile_picture").tap("Choose from library")
        assertTrue(driver.outside.toString(), driver.outside.last().startsWith("android.intent.action.PICK content://media/"))
        // the user picks a photo in the gallery
        val photo = File(driver.app.filesDir, "holiday.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        driver.answer(Uri.fromFile(photo))

        assertTrue(driver.backend.user(uuid).toString(), driver.backend.user(uuid)!!.has("profile_picture"))
        assertTrue(driver.backend.state.getAsJsonObject("profile_pictures").get(uuid).asString.startsWith("data:image/jpeg;base64,"))
        // the whole JPEG went up: its base64 ends at the image's end marker FF D9
        val jpeg = Base64.getDecoder().decode(driver.backend.state.getAsJsonObject("profile_pictures").get(uuid).asString.substringAfter("base64,"))
        assertEquals("FFD9", "%02X%02X".format(jpeg[jpeg.size - 2], jpeg[jpeg.size - 1]))
        // the header loads the new picture from the backend over the placeholder (given the picture's trip a few seconds)
        val picture = driver.top!!.findViewById<MediaImageView>(R.id.img_user)
        driver.waitUntil(10000) { picture.isImageLoaded }
        assertTrue(driver.backend.requests.toString(), driver.backend.requests.any { it.first == "GET /api/users/$uuid/profile-picture" })
        assertTrue(picture.isShown && picture.isImageLoaded)

        driver.tap("btn_edit_profile_picture").tap("Remove photo")
        assertFalse(driver.backend.user(uuid).toString(), driver.backend.user(uuid)!!.has("profile_picture"))
        assertFalse(picture.isShown)
    }

    @Test
    fun photoFromTheCameraIsUploadedAndShown() {
        driver.startBackend()
        driver.launch().signIn()
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)

        driver.tap("Profile").tap("btn_edit_profile_picture").tap("Take a photo")
        assertTrue(driver.outside.toString(), driver.outside.last() == "android.media.action.IMAGE_CAPTURE")
        // the camera app writes its photo where the app asked
        val photo = File(driver.app.filesDir, "selfie.jpg")
        photo.outputStream().use { Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        driver.answer(Uri.fromFile(photo))

        assertTrue(driver.backend.state.getAsJsonObject("profile_pictures").get(uuid).asString.startsWith("data:image/jpeg;base64,"))
        val picture = driver.top!!.findViewById<MediaImageView>(R.id.img_user)
        driver.waitUntil(10000) { picture.isImageLoaded }
        assertTrue(picture.isShown && picture.isImageLoaded)
    }

    @Test
    fun tapOnThePictureOpensTheUsersDetail() {
        driver.startBackend()
        driver.launch().signIn().tap("Profile").waitUntil { "Ines Verhoeven" in driver.texts() }
        val mark = driver.backend.requests.size
        driver.tap("user_image")
        assertEquals(driver.screen(), UserDetailActivity::class.java, driver.top?.javaClass)
        assertEquals(uuid, driver.top!!.intent.getStringExtra(UserDetailActivity.KEY_SPENCER_UUID))
        // the detail asks for the user's record (what it shows is played in TeamJobsTest's detail)
        fun asked() = driver.backend.requests.drop(mark).map { it.first }
        driver.waitUntil { "GET /api/users/$uuid" in asked() }
        assertTrue(asked().toString(), "GET /api/users/$uuid" in asked())
    }
}
