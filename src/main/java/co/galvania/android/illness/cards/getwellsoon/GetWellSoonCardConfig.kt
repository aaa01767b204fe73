/*
 * Bundles an illness period model and a Joda DateTime into one immutable value that implements
 * DbIgnored.
 */
package co.galvania.android.illness.cards.getwellsoon

import co.galvania.android.core.getstream.models.DbIgnored
import co.galvania.android.illness.api.models.IllnessPeriodModel
import org.joda.time.DateTime

data class GetWellSoonCardConfig(
    val illnessPeriodModel: IllnessPeriodModel,
    val time: DateTime
) : DbIgnored
