/*
 * Checks how RouteManager dispatches a built URI to its destinations. A method marked @Route
 * receives the route's host, path segments and query parameters. A destination implementing
 * INavigateAble is tried first for its registration path. If its onNavigated returns false, the
 * same object's @Route method handles the URI. Each call is recorded in calls, so the order of
 * dispatch can be asserted.
 */
package com.obravia.android.spencer.core.navigation

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.navigation.INavigateAble
import co.galvania.android.core.workflow.WorkFlowNavigator
import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteManagerTest {

    /**
     * Shared by both destination classes, which are inner classes so they can append to it.
     */
    private val calls = mutableListOf<String>()

    /** A module's in-app destination: public methods marked with @Route. */
    inner class TeamDestination {
        // Written with slashes while the test navigates to "module_team/overview", so leading and
        // trailing slashes are expected not to matter.
        @Route(url = "/module_team/overview/")
        fun onOverview(options: RouteOptions): Boolean {
            // The first path part arrives as host and the rest as pathSegments, so
            // "module_team/overview" gives host module_team and segments [overview].
            calls += "overview ${options.host} ${options.pathSegments} ${options.queryParameters}"
            return true
        }
    }

    /** A destination registered by its path, as overviews and work-flow groups are. */
    inner class Profile(private val accepts: Boolean) : INavigateAble {
        override val registrationPath = "/core/profile/"

        override fun onNavigated(routeManager: RouteManager, workFlowNavigator: WorkFlowNavigator?,
                                 spencerUriBuilder: SpencerUriBuilder, activity: CoreActivity?, routeOptions: RouteOptions): Boolean {
            calls += "navigateAble ${routeOptions.queryParameters}"
            // false hands the URI on to onProfile, as the second test expects.
            return accepts
        }

        @Route(url = "core/profile")
        fun onProfile(options: RouteOptions): Boolean {
            calls += "route"
            return true
        }
    }

    private val uriBuilder = SpencerUriBuilder("assistant")

    private fun routeManager(vararg destinations: Any) = RouteManager(uriBuilder, mutableListOf<Any>(), null)
        .apply { addDestinations(destinations.toList()) }

    @Test
    fun routeMethodGetsTheUriWithItsQueryParameters() {
        val routeManager = routeManager(Profile(true), TeamDestination())

        val handled = routeManager.navigate(null, uriBuilder.clear().setPath("module_team/overview")
            .setParam("date", "2024-01-02").setParam("site", "7").build())

        assertTrue(handled)
        assertEquals(listOf("overview module_team [overview] {date=2024-01-02, site=7}"), calls)
        // No destination declares module_team/detail, so navigate returns false.
        assertFalse(routeManager.navigate(null, uriBuilder.clear().setPath("module_team/detail").build()))
    }

    @Test
    fun destinationRegisteredByPathComesFirstAndFallsBackToTheRouteMethod() {
        assertTrue(routeManager(Profile(true)).navigate(null, uriBuilder.clear().setPath("core/profile").setParam("tab", "about").build()))
        // An accepting onNavigated ends dispatch, so onProfile never runs.
        assertEquals(listOf("navigateAble {tab=about}"), calls)

        calls.clear()
        assertTrue(routeManager(Profile(false)).navigate(null, uriBuilder.clear().setPath("core/profile").build()))
        // A refusing onNavigated leads to the route method running next, after it.
        assertEquals(listOf("navigateAble {}", "route"), calls)
    }
}
