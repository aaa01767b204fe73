/*
 * Maps two route URLs to screen launches. Each annotated handler reads the calling activity and
 * query parameters from the RouteOptions. It starts the matching activity through its
 * IntentFactory only when every required value is present. A true result means the route was
 * handled and false means it was not. The overview route needs both the group id and the config
 * id, while the request route needs only the group id.
 */
package co.galvania.android.absence

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.absence.overview.AbsencesOverViewActivity
import co.galvania.android.absence.request.RequestAbsenceModalActivity
import co.galvania.android.core.app.CoreActivity
import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class AbsenceDestination {

    /**
     * The routes are compile-time constants so they can be used as annotation arguments, and the
     * keys name the query parameters the handlers read.
     */
    companion object {
        const val ROUTE_OVERVIEW_SCREEN = "module_absences/overview_absences"
        const val ROUTE_REQUEST_SCREEN = "module_absences/absence_request"

        const val KEY_ABSENCE_TYPE_GROUP_ID = "absence_type_group_id"
        const val KEY_ABSENCE_TYPE_GROUP_CONFIG_ID = "absence_type_group_config_id"
    }

    @Route(url = ROUTE_OVERVIEW_SCREEN)
    fun openAbsenceOverView(options: RouteOptions): Boolean {
        val current = options.coreActivity
        val absenceTypeGroupId = options.queryParameters[KEY_ABSENCE_TYPE_GROUP_ID]
        val absenceTypeGroupConfigId = options.queryParameters[KEY_ABSENCE_TYPE_GROUP_CONFIG_ID]

        // For example, a URL carrying absence_type_group_id=5 but no config id yields false and a
        // log line instead of a screen.
        return if (current != null && absenceTypeGroupId != null && absenceTypeGroupConfigId != null) {
            current.startActivity(
                AbsencesOverViewActivity.IntentFactory.create(
                    current,
                    absenceTypeGroupId,
                    absenceTypeGroupConfigId
                )
            )
            true
        } else {
            ServiceProvider.get(LoggingService::class.java).log(this, "Not opening absence overview, no absence type specified")
            false
        }
    }

    @Route(url = ROUTE_REQUEST_SCREEN)
    fun openRequest(options: RouteOptions): Boolean {
        val current = options.coreActivity
        val absenceTypeGroupId = options.queryParameters[KEY_ABSENCE_TYPE_GROUP_ID]

        return if (current != null && absenceTypeGroupId != null) {
            current.startActivity(
                RequestAbsenceModalActivity.IntentFactory.create(
                    current,
                    absenceTypeGroupId
                )
            )
            true
        } else {
            // Unlike the overview route, a missing activity or group id here is not logged.
            false
        }
    }

}
