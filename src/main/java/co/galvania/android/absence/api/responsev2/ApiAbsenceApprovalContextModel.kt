package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.approval.api.ApiAbsencePeriod
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import org.joda.time.DateTime

/**
 * Entity for absence approval context.
 */
data class ApiAbsenceApprovalContextModel(
    val start: DateTime,
    val end: DateTime,
    val absence_period: HateosPropertyProxy<ApiAbsencePeriod>,
    val absence_type_group: HateosPropertyProxy<AbsenceTypeGroupDetailApiResponse>
)
