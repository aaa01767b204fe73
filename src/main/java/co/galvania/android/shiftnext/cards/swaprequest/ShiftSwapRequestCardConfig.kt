/*
 * Immutable data holding one swap request card's shift day id, its from and to strings, its
 * request state and a Joda DateTime.
 */
package co.galvania.android.shiftnext.cards.swaprequest

import co.galvania.android.core.getstream.models.DbIgnored
import co.galvania.android.shiftnext.api.models.SwapRequestState
import org.joda.time.DateTime

data class ShiftSwapRequestCardConfig(
    val shiftDayId: String,
    val from: String,
    val to: String,
    val state: SwapRequestState,
    val time: DateTime
) : DbIgnored
