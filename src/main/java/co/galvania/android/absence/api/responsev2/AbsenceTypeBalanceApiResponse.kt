package co.galvania.android.absence.api.responsev2

/**
 * Represents a absence type balance resource
 */
data class AbsenceTypeBalanceApiResponse(val amount: Float, val unit: String)
