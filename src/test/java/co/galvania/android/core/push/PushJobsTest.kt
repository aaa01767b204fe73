package co.galvania.android.core.push

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import backend.Reply
import co.galvania.android.core.components.list.controls.switch_.SingleLineSwitchItemView
import co.galvania.android.core.onboarding.fetchconfig.FetchConfigActivity
import co.galvania.android.core.settings.PushActivity
import co.galvania.android.news.detail.NewsDetailActivity
import com.google.gson.JsonObject
import host.Driver
import host.HostRunner
import host.PlayServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Push notifications: registration after sign-in, incoming messages, push preferences. */
@RunWith(HostRunner::class)
class PushJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** Lets the app work (up to 30 s) until the value shows. */
    private fun <T> waitFor(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) value()?.let { return it } ?: driver.settle(500)
        return value()
    }

    @Test
    fun afterSignInTheDeviceIsRegisteredForPushes() {
        val backend = driver.startBackend()
        driver.launch().signIn()

        // the backend knows the device's SNS endpoint for the user, and SNS has the device's token for it
        val endpoint = waitFor {
            backend.state.getAsJsonObject("notifications").getAsJsonObject("endpoints")?.entrySet()?.singleOrNull()?.value
                ?.asJsonObject?.entrySet()?.singleOrNull()
        }
        assertNotNull(backend.requests.map { it.first }.toString(), endpoint)
        val body = endpoint!!.value.asJsonObject
        assertEquals("3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60", body.get("spencer_uuid").asString)
        val sns = backend.state.getAsJsonObject("aws").getAsJsonObject("endpoints").getAsJsonObject(endpoint.key) as JsonObject
        assertEquals(PlayServices.tokens.values.single(), sns.get("Token").asString)

        // topics and subscriptions fetched: a channel for each category a module handles
        val channels = waitFor {
            driver.app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.name.toString() }.takeIf { it.isNotEmpty() }
        }
        assertEquals(setOf("New articles", "Weekly digest", "Absence reviews"), channels!!.toSet())
    }

    @Test
    fun aNewTokenFromPlayServicesUpdatesTheEndpoint() {
        val backend = driver.startBackend()
        driver.launch().signIn()
        fun snsToken() = backend.state.getAsJsonObject("aws")?.getAsJsonObject("endpoints")?.entrySet()?.singleOrNull()
            ?.value?.asJsonObject?.get("Token")?.asString
        val first = waitFor { snsToken()?.takeIf { backend.state.getAsJsonObject("notifications")?.has("endpoints") == true } }!!

        driver.newToken()
        val renewed = waitFor { snsToken()?.takeIf { it != first } }
        assertEquals(PlayServices.tokens.values.single(), renewed)
    }

    @Test
    fun aSilentDataPushMakesTheNextOpeningFetchTheConfigFirst() {
        val backend = driver.startBackend()
        driver.launch().signIn()
        driver.push("""{"data":"{\"force_config_update\":true}"}""")

        // opened again, the app fetches the config before the dashboard: with the service down, it offers a retry
        backend.route("GET", "/api/configuration") { Reply.error(503, "Unavailable") }
        driver.launch()
        assertEquals(FetchConfigActivity::class.java, driver.top?.javaClass)
        assertNotNull(waitFor { driver.texts().takeIf { "Retry" in it } })
    }

    @Test
    fun pushesGoToTheirModuleOrBecomeANotificationThatOpensItsRoute() {
        driver.startBackend()
        driver.launch().signIn()
        val notifications = shadowOf(driver.app.getSystemService(NotificationManager::class.java))
        fun posted(title: String) = waitFor { notifications.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title } }
        fun route(n: Notification) = shadowOf(n.contentIntent).savedIntents.last().getStringExtra("uri")

        // an absence push goes to the absence module, whose notification opens that group's overview
        driver.push("""{"title":"Holiday","body":"Your holiday was approved","url":"assistant://module_absences/overview_absences",
            "absence_type_group_id":"1","absence_type_group_config_id":"holiday"}""")
        assertTrue(route(posted("Holiday")!!), route(posted("Holiday")!!)!!.contains("absence_type_group_config_id=holiday"))

        // a news push (its module leaves pushes to the app) becomes a notification whose tap opens the article
        driver.push("""{"title":"New canteen","body":"The new canteen opens on Monday","url":"assistant://module_companynews/item_detail?news_item_id=11, is_public=false"}""")
        posted("New canteen")!!.contentIntent.send()
        driver.settle()
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)

        // the illness module leaves its pushes to the app too, so they are not dropped
        driver.push("""{"title":"Sick leave","body":"Ines reported sick","url":"assistant://module_illness/overview"}""")
        assertTrue(route(posted("Sick leave")!!)!!.contains("module_illness/overview"))
    }

    @Test
    fun pushPreferencesToggleASubscriptionAndRevertWhenItFails() {
        val backend = driver.startBackend()
        driver.launch().signIn().openRoute("assistant://core/settings").tap("Notifications")
        assertEquals(PushActivity::class.java, driver.top?.javaClass)
        fun switch(title: String): SingleLineSwitchItemView {
            var v: View = driver.find(title)
            while (v !is SingleLineSwitchItemView) v = v.parent as View
            return v
        }
        // categories grouped by module, those a module handles or general ones
        val texts = waitFor { driver.texts().takeIf { "Absence reviews" in it } }!!
        assertEquals(listOf("News", "New articles", "Weekly digest", "Absences", "Absence reviews"),
            texts.filter { it in setOf("News", "New articles", "Weekly digest", "Absences", "Absence reviews", "Team shifts") })
        assertTrue(switch("New articles").getToggleState())

        // a toggle PUTs the subscription
        driver.tap("Weekly digest")
        val subscriptions = { backend.state.getAsJsonObject("notifications").getAsJsonObject("subscriptions")
            ?.getAsJsonObject("3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60") }
        assertEquals(true, waitFor { subscriptions()?.get("news-digest")?.asBoolean })
        assertTrue(switch("Weekly digest").getToggleState())

        // a failed toggle reverts the switch and offers a retry
        backend.route("PUT", "/api/notifications/users/{uuid}/applications/{app}/subscriptions/{topic}") { Reply.error(503, "Unavailable") }
        driver.tap("New articles")
        assertNotNull(waitFor { driver.texts().takeIf { "Retry" in it } })
        assertTrue(switch("New articles").getToggleState())
        assertEquals(null, subscriptions()?.get("news-item"))
    }
}
