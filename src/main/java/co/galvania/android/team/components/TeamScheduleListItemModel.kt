package co.galvania.android.team.components

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.module.modulessupport.planning.PlanningDayModel
import com.obravia.android.spencer.core.user.data.SpencerUser

/**
 * List item model holding a team member together with their day plannings.
 */
data class TeamScheduleListItemModel(
    val user: SpencerUser,
    val dayPlannings: List<PlanningDayModel>
) : ComponentModel()
