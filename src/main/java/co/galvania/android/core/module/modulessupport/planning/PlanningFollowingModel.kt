/*
 * Wraps a list of PlanningModel entries in a single data field.
 */
package co.galvania.android.core.module.modulessupport.planning

data class PlanningFollowingModel(
        val data: List<PlanningModel>
)
