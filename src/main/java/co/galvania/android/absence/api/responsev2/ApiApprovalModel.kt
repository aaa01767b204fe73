/*
 * Holds one approval record as the API sends it: type and state stay raw strings, requester and
 * approver are user proxies, and requested_at may be null.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime

data class ApiApprovalModel(
        val id: String,
        val type: String,
        val requester: HateosPropertyProxy<SpencerUser>,
        val requested_at: DateTime?,
        val state: String,
        val completed: Boolean,
        val approver: HateosPropertyProxy<SpencerUser>,
        val context: ApiAbsenceApprovalContextModel,
        val delegate: Boolean
)
