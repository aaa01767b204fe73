/*
 * Checks that the intercept flag in SearchDetailActivity's intent decides what interceptClick
 * does. With the flag set, a click is consumed and the activity finishes with RESULT_OK and the
 * result; without it, the click goes on and the activity stays open.
 */
package co.galvania.android.core.search

import android.app.Activity
import android.view.View
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.search.model.SearchResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * get() returns the activity without running onCreate; only the last argument, the intercept
     * flag, differs between the tests.
     */
    private fun activity(intercept: Boolean) = Robolectric.buildActivity(SearchDetailActivity::class.java,
        SearchDetailActivity.createIntent(app, "ann", "spencer_user.model.user", null, null, null, intercept)).get()

    /**
     * The smallest row that carries a SearchResult, with empty parts around its model and module
     * names.
     */
    private fun row() = ComponentModel(datamodel = SearchResult(null, null, ComponentModel(), "user", "module_users"))

    @Test
    fun interceptModeReturnsTheClickedResult() {
        val activity = activity(true)
        // true means the activity took the click for itself.
        assertTrue(activity.interceptClick(View(app), row(), 0))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Only the extra's presence is checked, not its content.
        assertNotNull(shadowOf(activity).resultIntent.getStringExtra("search_result"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutInterceptTheClickGoesOn() {
        val activity = activity(false)
        // false leaves the click to the list's normal handling.
        assertFalse(activity.interceptClick(View(app), row(), 0))
        assertFalse(activity.isFinishing)
    }
}
