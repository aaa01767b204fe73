package co.galvania.android.core.media

import android.net.Uri
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import com.facebook.react.bridge.ReactApplicationContext
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.util.Base64

/** Files and websites as React Native screens hand them to the app (SpencerFileManager), and uploads to a signed URL or a chat channel, against the backend stand-in's file storage. */
@RunWith(HostRunner::class)
class FilesJobTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    private fun react() = ReactApplicationContext(driver.app).apply { onHostResume(driver.top) }

    @Test
    fun fileIsDownloadedAndOpenedAndAWebsiteShown() {
        driver.startBackend()
        driver.launch().signIn()
        // the JS side's calls on the bridge, from the screen on top
        SpencerRNNavigation(react()).openFile(driver.backend.url("files/documents/safety-rules.pdf"), "application/pdf", "pdf", "Safety rules")
        driver.settle()

        // on this handheld the file is fetched first, then handed to a viewer as the app's own content
        val opened = driver.outside.last()
        assertTrue(driver.outside.toString(), opened.startsWith("android.intent.action.VIEW content://"))
        val content = driver.app.contentResolver.openInputStream(Uri.parse(opened.substringAfter(" ")))!!.reader().readText()
        assertEquals("%PDF-1.4\n% Safety rules for the depot\n", content)

        SpencerRNNavigation(react()).presentWebsite("intranet.galvania.example/rules")
        driver.settle()
        assertTrue(driver.outside.toString(), driver.outside.last().startsWith("chooser:") && "http://intranet.galvania.example/" in driver.outside.last())
    }

    @Test
    fun aFileIsUploadedToItsSignedUrlAndThePromiseResolves() {
        driver.startBackend()
        driver.launch().signIn().tap("Link library")
        // bytes that aren't text; a file stream, which the client can't rewind, goes up as blocks and then their list
        val file = File(driver.app.filesDir, "scan.bin").apply { writeBytes(ByteArray(5000) { (it * 31).toByte() }) }
        val signedUrl = driver.backend.url("files/uploads/scan.bin?sv=2017-04-17&sr=b&sp=cw&se=2030-01-01&sig=c2lnbmVk")

        val answer = driver.callReactNative("NativeCoreFunctions.uploadFileToAzure", """[{"signedUrl": "$signedUrl", "filePath": "${Uri.fromFile(file)}"}]""")

        assertEquals("resolved: 0", answer)
        val stored = driver.backend.state.getAsJsonObject("files").getAsJsonObject("uploads/scan.bin")
        assertArrayEquals(file.readBytes(), Base64.getDecoder().decode(stored.get("base64").asString))
        // an unsigned URL is refused and the promise rejected
        val refused = driver.callReactNative("NativeCoreFunctions.uploadFileToAzure", """[{"signedUrl": "${driver.backend.url("files/uploads/other.bin")}", "filePath": "${Uri.fromFile(file)}"}]""")
        assertTrue(refused, refused.startsWith("rejected: {code=1, message=Forbidden"))
    }

    @Test
    fun aFileIsSentToAChatChannelAndThePromiseResolvesWithItsUrl() {
        driver.startBackend()
        driver.launch().signIn().tap("Link library")
        val file = File(driver.app.filesDir, "report.pdf").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        // the chat service is not the app's API: the stand-in answers it here by its address
        val channelUrl = "https://127.0.0.1:${Uri.parse(driver.backend.baseUrl).port}/channels/messaging/depot-team"
        fun send(token: String) = driver.callReactNative("NativeCoreFunctions.uploadFileToChat",
            """[{"channelUrl": "$channelUrl", "filePath": "${Uri.fromFile(file)}", "token": "$token", "apiKey": "k3y", "userId": "ines"}]""")

        val answer = send("eyJhbGciOiJIUzI1NiJ9.eyJ1c2VyX2lkIjoiaW5lcyJ9.c2ln")

        assertTrue(answer, answer.startsWith("resolved: ${driver.backend.url("files/chat-messaging-depot-team/")}") && answer.endsWith("-report.pdf"))
        val stored = driver.backend.state.getAsJsonObject("files").getAsJsonObject(answer.substringAfter("/files/"))
        assertEquals("application/pdf", stored.get("mime_type").asString)
        assertArrayEquals(file.readBytes(), Base64.getDecoder().decode(stored.get("base64").asString))
        // without a token the service refuses it and the promise is rejected
        val refused = send("")
        assertTrue(refused, refused.startsWith("rejected: {code=1"))
    }
}
