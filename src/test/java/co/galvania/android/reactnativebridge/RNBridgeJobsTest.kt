package co.galvania.android.reactnativebridge

import android.net.Uri
import co.galvania.android.core.dashboard.NativeDashboardActivity
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** A React Native screen from the home menu, and the native modules its JS calls, played by the host as JS would. */
@RunWith(HostRunner::class)
class RNBridgeJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aReactNativeScreenCallsTheAppsNativeModules() {
        val backend = driver.startBackend()
        driver.launch().signIn().tap("Link library")
        assertEquals(SpencerReactNativeActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("module_linklibrary") && "moduleConfig" in it })

        // the session's token, for JS's own API calls
        val token = driver.callReactNative("SpencerTokenManager.getAccessToken")
        assertTrue(token, backend.identity.accessTokens.keys.any { token == "resolved: $it" })

        // a value JS keeps in the user's settings comes back
        assertEquals("resolved: true", driver.callReactNative("NativePreferences.setString", """["module_linklibrary", "sort", "name"]"""))
        assertEquals("resolved: name", driver.callReactNative("NativePreferences.getString", """["module_linklibrary", "sort"]"""))

        // navigation opens a native screen: a colleague's details
        driver.callReactNative("SpencerNavigation.presentUserDetail", """["${backend.state.getAsJsonArray("users")[1].asJsonObject.get("spencer_uuid").asString}"]""")
        assertEquals(UserDetailActivity::class.java, driver.top?.javaClass)
        // back leaves the details, then the React Native screen, whose JS takes no back press here
        driver.back().back()
        assertEquals(NativeDashboardActivity::class.java, driver.top?.javaClass)

        // the app's events reached JS: the sign-in, and the company config that came with it
        val events = RNHostKeeper.reactNativeHost.reactInstanceManager.currentReactContext!!.getJSModule(RCTDeviceEventEmitter::class.java).events
        assertTrue(events.toString(), events.any { it.name == "login" } && events.any { it.name == "companyConfigUpdated" })
    }

    @Test
    fun eachReactNativeRouteOpensTheHostWithItsComponentAndProps() {
        val backend = driver.startBackend()
        val modules = listOf("module_shift", "module_chat", "module_pixieset", "module_documentlibrary", "module_messaging")
        modules.forEach { backend.state.getAsJsonObject("configuration").getAsJsonArray("enabled_modules").add(it) }
        driver.launch().signIn().find("Hi Ines", waitMs = 90000)

        mapOf(
            "module_shift/overview" to ("module_shift_overview" to "moduleConfig"),
            "module_chat/channel_images?channel=c7" to ("module_stream_chat_channel_images" to "channelId: c7"),
            "module_pixieset/overview" to ("module_pixieset_iframe" to "instanceId"),
            "module_documentlibrary/overview?folderId=7&folderName=Forms" to ("module_documentlibrary_overview" to "folderName: Forms"),
            "module_documentlibrary/document?id=/12" to ("module_documentlibrary_detail" to "id: 12"),
            "module_messaging/detail?channel-sid=CH7" to ("module_messaging_detail" to "channelSid: CH7"),
        ).forEach { (route, expected) ->
            // as a React Native screen's JS opens a route
            driver.callReactNative("SpencerNavigation.openPath", "[\"$route\"]")
            assertEquals(route, SpencerReactNativeActivity::class.java, driver.top?.javaClass)
            assertTrue("$route: ${driver.texts()}", driver.texts().any { it.startsWith(expected.first + "\n") && expected.second in it })
        }
    }

    @Test
    fun messagingDetailOfAUserWithAnEmptyFieldOpens() {
        val backend = driver.startBackend()
        backend.state.getAsJsonObject("configuration").getAsJsonArray("enabled_modules").add("module_messaging")
        driver.launch().signIn().find("Hi Ines", waitMs = 90000)

        // the user JS passes has no avatar
        val user = Uri.encode("""{"first_name": "Anna", "avatar": null}""")
        driver.callReactNative("SpencerNavigation.openPath", "[\"module_messaging/detail?user=$user&currentUserServiceUuid=u7\"]")
        assertEquals(SpencerReactNativeActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("module_messaging_detail\n") && "currentUserServiceUuid: u7" in it })
    }
}
