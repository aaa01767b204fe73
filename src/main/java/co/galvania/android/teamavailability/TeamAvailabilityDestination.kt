/*
 * Opens the team availability overview when its route url is called. If the options carry an
 * activity, it starts the React Native activity and returns true; otherwise it returns false.
 */
package co.galvania.android.teamavailability

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

object TeamAvailabilityDestination {

    const val SCREEN_ROUTE_OVERVIEW = "module_team_availability/overview"

    /**
     * This underscore form is the screen name passed to the React Native activity, not the route
     * url.
     */
    private const val SCREEN_RN_ROUTE_OVERVIEW = "module_team_availability_overview"

     @Route(url = "module_team_availability/overview")
     @Throws(Throwable::class)
     fun openTeamAvailabilityOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let {
            // The initial properties are built from the module name, the activity and the public
            // fields of this module's R.string class.
            it.startActivity(SpencerReactNativeActivity.IntentFactory.create(it, SCREEN_RN_ROUTE_OVERVIEW, TeamAvailabilityModule.MODULE_NAME,
                SpencerRNNavigation.getInitialProperties(TeamAvailabilityModule.MODULE_NAME, it, R.string::class.java.fields)))
            return true
        }
        return false
    }
 }
