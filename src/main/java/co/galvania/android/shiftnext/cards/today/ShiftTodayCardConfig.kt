/*
 * Wraps a single ShiftDayModel as a card configuration marked DbIgnored.
 */
package co.galvania.android.shiftnext.cards.today

import co.galvania.android.core.getstream.models.DbIgnored
import co.galvania.android.shiftnext.api.models.ShiftDayModel

data class ShiftTodayCardConfig (val shiftDayModel: ShiftDayModel) : DbIgnored
