/*
 * Maps two route URLs to approval screens. Each handler checks that an activity is present and
 * that every query parameter it reads exists. It then starts the matching activity with those
 * values, turning the state string into an ApprovalType with ApprovalType.parse. It returns true
 * only when it started an activity.
 */
package co.galvania.android.absence.approval.destination

import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.approval.ApproveDetailActivity
import co.galvania.android.absence.approval.ApproveOverviewActivity

import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions

class AbsenceApprovalDestination {
    /**
     * Query parameter keys shared by both handlers. The overview route needs the translation
     * prefix, and the detail route needs the request id and requester name.
     */
    private val KEY_TRANSLATION_PREFIX = "translation_prefix"
    private val KEY_ABSENCE_GROUP_ID = "absence_group_id"
    private val KEY_ABSENCE_STATE = "absence_state"
    private val KEY_REQUEST_ID = "request_id"
    private val KEY_REQUESTER_NAME = "requester_name"

    @Route(url = "module_absences/overview_approval")
    fun openApprovals(options: RouteOptions): Boolean {
        // If any key is missing or there is no activity, the handler returns false without
        // starting anything. A value that is present but not a String still makes the cast below
        // throw a ClassCastException.
        if (options.coreActivity != null && options.queryParameters.containsKey(KEY_TRANSLATION_PREFIX) && options.queryParameters.containsKey(KEY_ABSENCE_GROUP_ID) && options.queryParameters.containsKey(
                KEY_ABSENCE_STATE
            )
        ) {
            options.coreActivity!!
                .startActivity(
                    ApproveOverviewActivity.IntentFactory.create(
                        options.coreActivity!!,
                        options.queryParameters[KEY_TRANSLATION_PREFIX] as String,
                        options.queryParameters[KEY_ABSENCE_GROUP_ID] as String,
                        ApprovalType.parse(options.queryParameters[KEY_ABSENCE_STATE] as String)
                    )
                )
            return true
        }

        return false
    }

    @Route(url = "module_absences/detail_approval")
    fun openApproval(options: RouteOptions): Boolean {
        // All four keys must be present, so a link carrying only absence_group_id and request_id
        // returns false.
        if (options.coreActivity != null && options.queryParameters.containsKey(KEY_ABSENCE_GROUP_ID) && options.queryParameters.containsKey(
                KEY_REQUEST_ID
            ) && options.queryParameters.containsKey(KEY_REQUESTER_NAME) && options.queryParameters.containsKey(
                KEY_ABSENCE_STATE
            )
        ) {

            options.coreActivity!!
                .startActivity(
                    ApproveDetailActivity.IntentFactory.create(
                        options.coreActivity!!,
                        options.queryParameters[KEY_ABSENCE_GROUP_ID] as String,
                        options.queryParameters[KEY_REQUEST_ID] as String,
                        options.queryParameters[KEY_REQUESTER_NAME] as String,
                        ApprovalType.parse(options.queryParameters[KEY_ABSENCE_STATE] as String)
                    )
                )
            return true
        }

        return false
    }
}
