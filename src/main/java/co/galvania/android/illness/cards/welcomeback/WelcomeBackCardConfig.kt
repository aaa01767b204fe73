/*
 * Carries the illness period and timestamp that a welcome-back card is built from, and is marked
 * DbIgnored.
 */
package co.galvania.android.illness.cards.welcomeback

import co.galvania.android.core.getstream.models.DbIgnored
import co.galvania.android.illness.api.models.IllnessPeriodModel
import org.joda.time.DateTime

data class WelcomeBackCardConfig(
    val illnessPeriodModel: IllnessPeriodModel,
    val time: DateTime
) : DbIgnored
