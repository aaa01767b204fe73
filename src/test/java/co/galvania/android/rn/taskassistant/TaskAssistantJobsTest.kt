/*
 * Runs the signed-in app against the stub backend and checks the task assistant in two places: the
 * menu row that signals waiting requests, and the home card that counts open approvals per type.
 * The card's Show all action is then tapped, and the test checks which React Native module the
 * opened screen names.
 */
package co.galvania.android.rn.taskassistant

import android.view.View
import android.widget.TextView
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The task assistant's summary card on the home feed and its menu row. */
@RunWith(HostRunner::class)
class TaskAssistantJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun openApprovalsAreSummedUpPerTypeAndShowAllOpensTheOverview() {
        driver.startBackend()
        driver.launch().signIn()

        // the menu's Tasks row shows that requests wait
        val indicator = driver.find("menuIndicator")
        // The indicator and the title view share one parent row, so reading txt_title through that
        // parent ties the indicator to the Tasks row.
        assertEquals("Tasks", (indicator.parent as View).findViewById<TextView>(co.selrania.android.spencer.core.R.id.txt_title).text.toString())
        // the completed request is not counted
        val card = driver.itemTexts("3 tasks waiting for you")
        // The three open tasks split into two holiday requests and one shift swap request.
        assertTrue(card.toString(), card.containsAll(listOf("2 holiday requests", "1 shift swap request", "Show all")))
        driver.tap("Show all")
        val top = driver.top
        assertEquals(SpencerReactNativeActivity::class.java, top?.javaClass)
        // The overview module's name travels in the intent extra that the React Native activity
        // reads.
        assertEquals("module_taskassistant_type_overview", top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_REACT_NATIVE_MODULE))
    }
}
