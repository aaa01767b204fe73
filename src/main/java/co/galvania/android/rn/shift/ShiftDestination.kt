/*
 * Maps two route URLs to screens hosted in a React Native activity, launched from the core
 * activity carried by the route options. Both handlers pass the bundle name "module_shift" and
 * initial properties built from this module's string resource fields. The swap-request handler
 * also passes true and starts for result with request code 999. Each handler returns true only
 * when a core activity is present.
 */
package co.galvania.android.rn.shift

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import co.galvania.android.shiftrn.R

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class ShiftDestination {
    @Route(url = "module_shift/overview")
    fun openShiftOverview(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(SpencerReactNativeActivity.IntentFactory.create(
                    coreActivity,
                    "module_shift_overview",
                    "module_shift",
                    SpencerRNNavigation.getInitialProperties("module_shift", coreActivity, R.string::class.java.fields)
            )
            )
            // The labeled return leaves the route function, not just the let lambda, so the false
            // below is reached only when coreActivity is null.
            return@openShiftOverview true
        }
        return false
    }

    @Route(url = "module_shift_swap_request/overview")
    fun openShiftSwapRequest(options: RouteOptions): Boolean {
        options.coreActivity?.let { coreActivity ->
            coreActivity.startActivityForResult(SpencerReactNativeActivity.IntentFactory.create(
                    coreActivity,
                    "module_shift_swap_request",
                    "module_shift",
                    SpencerRNNavigation.getInitialProperties("module_shift", coreActivity, R.string::class.java.fields),
                    true
            ), 999)
            return@openShiftSwapRequest true
        }
        return false
    }
}
