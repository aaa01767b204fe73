/*
 * Handles the emergency detail route by launching a React Native screen. openEmergency takes the
 * id query parameter and the activity from the route options. It builds the module's initial
 * properties, adds the id, and starts a SpencerReactNativeActivity for the detail screen.
 */
package co.galvania.android.emergencies

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class EmergencyDestination(val context: Context) {

    @Route(url = EmergencyConstants.DESTINATION_EMERGENCY_DETAIL)
    fun openEmergency(options: RouteOptions): Boolean {

        val activity: CoreActivity? = options.coreActivity
        // If either the id or the activity is absent, the method returns false and starts nothing.
        val id = options.queryParameters[EmergencyConstants.PARAM_EMERGENCY_DETAIL_ID] as String? ?: return false
        activity ?: return false

        val props = SpencerRNNavigation.getInitialProperties(
            EmergencyConstants.MODULE_NAME,
            activity,
            R.string::class.java.fields,
            false
        ).toMutableMap()
        props[EmergencyConstants.PARAM_EMERGENCY_DETAIL_ID] = id
        activity.startActivity(SpencerReactNativeActivity.IntentFactory.create(activity, EmergencyConstants.RN_DESTINATION_EMERGENCY_DETAIL, EmergencyConstants.MODULE_NAME, props))
        return true
    }
}
