/*
 * Pairs an absence period with the error wrapper reported for it.
 */
package co.galvania.android.absence.model

import co.galvania.android.absence.modelv2.ErrorWrapper

data class AbsencePeriodError(
    val absencePeriod: AbsencePeriod,
    val error: ErrorWrapper
)
