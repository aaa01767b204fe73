/*
 * Carries description text for EmergencyCardDescriptionView to bind.
 */
package co.galvania.android.emergencies.card

import co.galvania.android.core.components.ComponentModel

data class EmergencyCardDescriptionModel (
    val description: String
) : ComponentModel()
