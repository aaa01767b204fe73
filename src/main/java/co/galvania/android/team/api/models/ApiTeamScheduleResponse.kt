/*
 * Top-level schedule response: member schedules plus the response links.
 */
package co.galvania.android.team.api.models

import co.galvania.android.core.api.data.Links

data class ApiTeamScheduleResponse(val data: List<ApiTeamScheduleModel>, val _links: Links)
