/*
 * Holds the approving user with a visibility flag and an optional sapId.
 */
package co.galvania.android.absence.model

import com.obravia.android.spencer.core.user.data.SpencerUser

data class AbsencePeriodApprover(
    val isVisible: Boolean,
    val user: SpencerUser,
    val sapId: String?
)
