/*
 * A planning span from startDate to endDate, holding its PlanningDayModel entries and an optional
 * user that defaults to null.
 */
package co.galvania.android.core.module.modulessupport.planning

import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime

data class PlanningModel(
        val startDate: DateTime,
        val endDate: DateTime,
        val days: List<PlanningDayModel>,
        val user: SpencerUser? = null
)
