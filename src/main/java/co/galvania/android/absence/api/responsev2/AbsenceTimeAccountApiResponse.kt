/*
 * Wraps a list of time account details together with their links.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.core.api.data.Links

data class AbsenceTimeAccountApiResponse(val _links: Links,
                                         val data: List<AbsenceTimeAccountDetailApiResponse>)
