/*
 * Holds the texts, completion flag and navigation callback for one card action.
 */
package co.galvania.android.illness.cards.getwellsoon.model

import co.galvania.android.illness.api.models.IllnessPeriodModel
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

/**
 * The navigation lambda receives the illness period, a URI builder and a route manager, and
 * returns Unit.
 */
data class ActionModel(
    val title: String,
    val cardTitleText: String,
    val cardButtonText: String,
    val isCompleted: Boolean,
    val actionNavigation: (IllnessPeriodModel, SpencerUriBuilder, RouteManager) -> Unit
)
