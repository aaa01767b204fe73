/*
 * Models a response holding an array of absence periods, each with nested type details, user
 * proxies, times and optional totals.
 */
package co.galvania.android.absence.approval.api

import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime

class AbsencePeriodsApiResponse {

    /**
     * lateinit: reading data before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var data: Array<ApiAbsencePeriod>

    class ApiAbsencePeriod {

        class ApiAbsenceType {
            lateinit var id: String
            var label: String? = null
            var description: String? = null

            var group_id: String? = null

            /**
             * Declared nullable but starts false, so null appears only if assigned.
             */
            var is_approver_visible: Boolean? = false

            var ask_priority: Boolean? = false
        }

        lateinit var state : String
        lateinit var approver: HateosPropertyProxy<SpencerUser>
        // Unlike approver, user may stay null.
        var user: HateosPropertyProxy<SpencerUser>? = null
        lateinit var id: String
        lateinit var start:DateTime
        lateinit var end: DateTime
        lateinit var shift: String

        // Stays null when no total is assigned.
        var total_hours: Float? = null

        var total_days: Float? = null
        var description: String? = null
        var feedback: String? = null
        var absence_type: ApiAbsenceType? = null

        var priority: String? = null

    }
}
