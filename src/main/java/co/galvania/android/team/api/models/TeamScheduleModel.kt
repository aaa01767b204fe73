/*
 * Pairs a SpencerUser with the schedule periods listed for that user.
 */
package co.galvania.android.team.api.models

import com.obravia.android.spencer.core.user.data.SpencerUser

data class TeamScheduleModel(val user: SpencerUser, val schedulePeriods: List<SchedulePeriod>)
