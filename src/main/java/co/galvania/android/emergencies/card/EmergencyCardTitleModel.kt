/*
 * The title text that EmergencyCardTitleView's bind copies into its title view.
 */
package co.galvania.android.emergencies.card

import co.galvania.android.core.components.ComponentModel

data class EmergencyCardTitleModel(
    val title: String
) : ComponentModel()
