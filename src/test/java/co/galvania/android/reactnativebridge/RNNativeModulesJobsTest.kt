/*
 * Exercises the native modules that React Native screens call. The Driver invokes each one the way
 * JS does and reads the promise's outcome as a string starting with "resolved: " or "rejected: ".
 * Every test signs in and opens the link library first so that a React context exists, and
 * module() looks up modules in that context to read their constants. The survey cards view is
 * created, laid out and updated by hand through its view manager, in the steps the engine would
 * take.
 */
package co.galvania.android.reactnativebridge

import android.Manifest
import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import host.AnalyticsRecorder
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The native modules a React Native screen's JS calls for the app's pickers, its settings and its events, played by the host as JS would. */
@RunWith(HostRunner::class)
class RNNativeModulesJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /**
     * This needs a current React context; the !! fails the test otherwise. The cast to
     * ReactContextBaseJavaModule exposes the module's constants map.
     */
    private fun module(name: String) =
        RNHostKeeper.reactNativeHost.reactInstanceManager.currentReactContext!!.catalystInstance.getNativeModule(name) as ReactContextBaseJavaModule

    @Test
    fun thePickersAnswerJsOnceTheUserHasChosenOrGivenUp() {
        driver.startBackend()
        driver.launch().signIn().tap("Link library")
        // The grant lets the media picker reach the library without a runtime permission request.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        // the date picker: a day picked within the range, then a dialog dismissed
        val range = """["2026-12-01T00:00:00.000Z", "2026-12-17T00:00:00.000Z", "2027-01-31T00:00:00.000Z"]"""
        driver.callReactNative("SpencerDialogPresenter.presentDatePickerDialog", range)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2026, 11, 24)
        driver.tap("OK")
        assertEquals("resolved: 2026-12-24T00:00:00.000Z", driver.reactNativeAnswer)
        driver.callReactNative("SpencerDialogPresenter.presentDatePickerDialog", range)
        // The second dialog is dismissed with back instead of OK, and its promise must then be
        // rejected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        driver.back()
        assertTrue(driver.reactNativeAnswer, driver.reactNativeAnswer.startsWith("rejected: "))

        // the media picker left without a choice
        driver.callReactNative("SpencerMediaPicker.pickMedia", """[[{"type": 1, "title": "Library"}]]""")
        // With only the library option, back leaves the picker without a choice, which rejects the
        // promise.
        driver.back()
        assertTrue(driver.reactNativeAnswer, driver.reactNativeAnswer.startsWith("rejected: "))

        // the app's media picker, with JS's own option beside the library
        driver.callReactNative("SpencerMediaPicker.pickMedia", """[[{"type": 1, "title": "Library"}, {"type": 3, "title": "Use my badge photo"}]]""")
        // When JS adds its own option beside the library, the app's picker sheet is shown listing
        // JS's title.
        assertTrue(driver.texts().toString(), "Use my badge photo" in driver.texts())
        driver.tap("Choose from library")
        // Choosing the library sends a PICK intent on the media store outside the app.
        // driver.answer then returns a file URI as the picked result.
        assertTrue(driver.outside.toString(), driver.outside.last().startsWith("android.intent.action.PICK content://media/"))
        val photo = File(driver.app.filesDir, "badge.jpg")
        // A real 64x48 JPEG is written to disk. The check that imageWidth is not 0 shows the
        // picker read the dimensions from the file itself.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        driver.answer(Uri.fromFile(photo))
        val picked = driver.reactNativeAnswer
        assertTrue(picked, picked.startsWith("resolved: ") && "mimeType=image/jpeg" in picked && "imageWidth=" in picked && "imageWidth=0" !in picked)

        // JS removes the upload's local copy once done with it
        val fileName = Regex("fileName=([^,}]+)").find(picked)!!.groupValues[1]
        // The picked photo is copied into the cache under that name. removeLocalImage resolves
        // true and deletes that copy.
        assertTrue(File(driver.app.cacheDir, fileName).exists())
        assertEquals("resolved: true", driver.callReactNative("SpencerMediaPicker.removeLocalImage", """["$fileName"]"""))
        assertFalse(File(driver.app.cacheDir, fileName).exists())
    }

    @Test
    fun jsReadsTheAppsStateAndSendsItsEventsThroughTheApp() {
        val backend = driver.startBackend()
        driver.launch().signIn().tap("Link library")

        // the signed-in user, her locale and modules, the flags and the install, from the app's providers
        assertTrue(driver.callReactNative("NativeAppInfo.getUser").let { it.startsWith("resolved: ") && "Ines" in it })
        assertTrue(driver.callReactNative("NativeAppInfo.getLocale").startsWith("resolved: en"))
        assertTrue(driver.callReactNative("NativeAppInfo.getEnabledModules").let { it.startsWith("resolved: ") && "\"module_surveys\"" in it })
        // initialAppInfo is read from the module's constants, not by a call. It must include the
        // reactions key and must not include the other key checked here.
        assertTrue(module("NativeAppInfo").constants["initialAppInfo"].toString().let { "\"reactions\"" in it && "\"mixpanel\"" !in it })
        // Feature flags and enabled modules each get one true case and one false case, so an
        // answer that is always true would fail.
        assertEquals("resolved: true", driver.callReactNative("NativeFeatureFlags.isEnabled", """["measurements"]"""))
        assertEquals("resolved: false", driver.callReactNative("NativeFeatureFlags.isEnabled", """["news_detail_v2"]"""))
        assertEquals("resolved: true", driver.callReactNative("NativeCoreFunctions.isModuleEnabled", """["module_surveys"]"""))
        assertEquals("resolved: false", driver.callReactNative("NativeCoreFunctions.isModuleEnabled", """["module_pixieset"]"""))
        val install = driver.callReactNative("NativeCoreFunctions.installationInformation")
        // The installation answer is checked by its key=value pairs in the printed map.
        assertTrue(install, install.startsWith("resolved: ") && "environment=prod" in install && "companyId=assistant" in install)
        assertTrue(driver.callReactNative("SpencerConstants.getUser").let { it.startsWith("resolved: {") && "Ines" in it })
        // The settings constant is a map. Its API base URL and the client config must both name
        // the local backend the tests run against.
        val settings = module("SpencerConstants").constants["settings"] as Map<*, *>
        assertEquals("https://localhost:8443/", settings["apiBaseUrl"])
        assertEquals("assistant", settings["companyId"])
        assertTrue(module("NativeConstants").constants["clientConfig"].toString().contains("localhost:8443"))

        // an event JS sends reaches the event hub
        driver.callReactNative("NativeEventHub.sendEvent", """["links", "open", {"link_id": 5}]""")
        // measurements can be absent until an event arrives. The ?. chain and orEmpty then yield
        // an empty list instead of throwing.
        fun events() = backend.state.getAsJsonObject("measurements")?.getAsJsonArray("events")?.map { it.asJsonObject }.orEmpty()
        // The event reaches the backend asynchronously, so the test waits for one with the links
        // entity before reading its name and data.
        driver.waitUntil { events().any { it.get("entity")?.asString == "links" } }
        val sent = events().first { it.get("entity")?.asString == "links" }
        assertEquals("open", sent.get("event_name").asString)
        assertEquals(5, sent.getAsJsonObject("data").get("link_id").asInt)

        // a screen view JS tracks, with the entry point read from the module's constants
        val menu = (module("ModuleAnalytics").constants["screenDetailEntryPoint"] as Map<*, *>)["menu"]
        // The entry point is put into the JSON arguments unquoted, as read from the constants. The
        // title Documents on an overview call is tracked as the screen name documents_overview.
        driver.callReactNative("ModuleAnalytics.trackScreenOverview", """["Documents", $menu, "", "1200"]""")
        assertTrue(AnalyticsRecorder.events.toString(), AnalyticsRecorder.events.any { it.first == "screenview" && it.second["screen_name"] == "documents_overview" })
    }

    @Test
    fun theSurveyCardsViewShowsTheCardAndReportsItsHeight() {
        driver.startBackend()
        driver.launch().signIn().tap("Link library")
        // This is the React Native activity the link library opened. The survey view is added to
        // its content view so its texts reach the driver.
        val screen = driver.top!!
        val manager = RNHostKeeper.reactNativeHost.reactInstanceManager
        // The view manager is found by the name JS uses for the element. first throws if no
        // registered manager has that name.
        val viewManager = manager.getOrCreateViewManagers(manager.currentReactContext as ReactApplicationContext).first { it.name == "RNTSurveysCardsList" }

        // as the engine makes <RNTSurveysCardsList surveys={...} />: its layout node, its view with the props, laid out in the screen
        val node = viewManager.createShadowNodeInstance() as LayoutShadowNode
        // The survey map carries the fields the card reads. Arguments turns the props into the
        // native map the engine would pass.
        val survey = mapOf("id" to 4101, "title" to "How was your onboarding?", "description" to "Five questions.", "published_at" to "2026-12-15T08:00:00+01:00",
            "expiry_date" to "2027-06-30T23:59:59+02:00", "json_schemas" to emptyList<Any>(), "category" to "hr", "card_view" to "card", "type" to "FORM")
        val view = viewManager.createView(ThemedReactContext(manager.currentReactContext as ReactApplicationContext, screen), Arguments.makeNativeMap(mapOf("surveys" to listOf(survey)))) as ViewGroup
        val width = screen.findViewById<ViewGroup>(android.R.id.content).width
        // The width is fixed to the content view's width. A height of NaN leaves it undefined, so
        // the node's own measurement decides it.
        node.calculateLayout(width.toFloat(), Float.NaN)
        // The view is measured and laid out to exactly the node's computed size before it is
        // attached, as the engine would do.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(node.layoutHeight.toInt(), View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, node.layoutHeight.toInt())
        screen.findViewById<ViewGroup>(android.R.id.content).addView(view)
        driver.settle()

        assertTrue(driver.texts().toString(), "How was your onboarding?" in driver.texts() && "Take the survey" in driver.texts())
        // the card's own height goes back to JS's layout
        val card = view.getChildAt(0)
        assertTrue(card.height > 0)
        // Layout is computed again once the card has its height. The node must now report the
        // card's height plus 16; for example, a 200 px card gives 216.
        node.calculateLayout(width.toFloat(), Float.NaN)
        assertEquals(card.height + 16f, node.layoutHeight)
    }

    @Test
    fun theSurveyCardsViewShowsOnlyTheNewListWhenJsSetsItAgain() {
        driver.startBackend()
        driver.launch().signIn().tap("Link library")
        val screen = driver.top!!
        val manager = RNHostKeeper.reactNativeHost.reactInstanceManager
        @Suppress("UNCHECKED_CAST")
        val viewManager = manager.getOrCreateViewManagers(manager.currentReactContext as ReactApplicationContext).first { it.name == "RNTSurveysCardsList" } as ViewManager<View, *>
        val survey = mapOf("id" to 4101, "title" to "How was your onboarding?", "description" to "Five questions.", "published_at" to "2026-12-15T08:00:00+01:00",
            "expiry_date" to "2027-06-30T23:59:59+02:00", "json_schemas" to emptyList<Any>(), "category" to "hr", "card_view" to "card", "type" to "FORM")
        val view = viewManager.createView(ThemedReactContext(manager.currentReactContext as ReactApplicationContext, screen), Arguments.makeNativeMap(mapOf("surveys" to listOf(survey)))) as ViewGroup
        screen.findViewById<ViewGroup>(android.R.id.content).addView(view)
        driver.settle()

        // JS renders the element again with its survey list, as after a refresh: still one card
        viewManager.updateProperties(view, Arguments.makeNativeMap(mapOf("surveys" to listOf(survey))))
        driver.settle()
        // Setting the same one-survey list again must replace the cards, not add to them, so one
        // child remains instead of two.
        assertEquals(1, view.childCount)
    }
}
