/*
 * One member's schedule as received: a link-wrapped user and their periods, either possibly null.
 */
package co.galvania.android.team.api.models

import co.galvania.android.core.api.hateoas.HateosPropertyProxy

import com.obravia.android.spencer.core.user.data.SpencerUser

data class ApiTeamScheduleModel(val user: HateosPropertyProxy<SpencerUser>?,
                                val schedule_periods: List<ApiSchedulePeriods>?)
