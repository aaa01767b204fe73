/*
 * Maps two native routes to React Native screens. Each handler starts SpencerReactNativeActivity
 * with an RN route name, the RN module name and initial properties built from this module's string
 * resources. The detail route also copies the native id query parameter into the shiftDayId
 * property. Both handlers return true once the activity has been started, and false when the
 * options carry no core activity, in which case nothing is launched.
 */
package co.galvania.android.shiftnext

import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

object ShiftNextDestination {

    /**
     * The native route is module_shift_v3/overview, while its RN counterpart uses an underscore:
     * module_shift_v3_overview.
     */
    const val SCREEN_ROUTE_OVERVIEW = "${ShiftNextModule.MODULE_NAME}/overview"
    private const val SCREEN_RN_ROUTE_OVERVIEW = "${ShiftNextModule.RN_MODULE_NAME}_overview"
    const val SCREEN_ROUTE_DETAIL = "${ShiftNextModule.MODULE_NAME}/detail"
    private const val SCREEN_RN_ROUTE_DETAIL = "${ShiftNextModule.RN_MODULE_NAME}_detail"

    /**
     * This is the query key read from the incoming route, and its value is forwarded to React
     * Native under SCREEN_RN_PARAM_SHIFT_ID.
     */
    const val SCREEN_PARAM_SHIFT_ID = "id"
    const val SCREEN_RN_PARAM_SHIFT_ID = "shiftDayId"

    @Route(url = SCREEN_ROUTE_OVERVIEW)
    fun openShiftNextOverview(options: RouteOptions): Boolean {
        return options.coreActivity?.let { coreActivity ->
            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    coreActivity,
                    SCREEN_RN_ROUTE_OVERVIEW,
                    ShiftNextModule.RN_MODULE_NAME,
                    SpencerRNNavigation.getInitialProperties(
                        ShiftNextModule.RN_MODULE_NAME,
                        coreActivity,
                        R.string::class.java.fields
                    )
                )
            )
            true
        } ?: false
    }

    @Route(url = SCREEN_ROUTE_DETAIL)
    fun openShiftNextDetail(options: RouteOptions): Boolean {
        // The properties are copied into a mutable map so the shift id can be added before launch;
        // only this route passes the extra false argument.
        return options.coreActivity?.let { coreActivity ->
            val properties = SpencerRNNavigation.getInitialProperties(
                ShiftNextModule.RN_MODULE_NAME,
                coreActivity,
                R.string::class.java.fields,
                false
            ).toMutableMap()

            // The property is set only when the query has an id, so a missing id leaves it absent;
            // for example, detail?id=42 puts 42 under shiftDayId.
            options.queryParameters[SCREEN_PARAM_SHIFT_ID]?.let {
                properties[SCREEN_RN_PARAM_SHIFT_ID] = it
            }

            coreActivity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    coreActivity,
                    SCREEN_RN_ROUTE_DETAIL,
                    ShiftNextModule.RN_MODULE_NAME,
                    properties
                )
            )
            true
        } ?: false
    }
}
