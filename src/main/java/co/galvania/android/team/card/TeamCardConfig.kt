/*
 * Holds the planning entries a team card renders; their order decides which appear.
 */
package co.galvania.android.team.card

import co.galvania.android.core.module.modulessupport.planning.PlanningModel

data class TeamCardConfig(val planningModels: List<PlanningModel>)
