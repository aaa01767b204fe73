/*
 * Wraps the single Emergency that an EmergencyCard shows and opens.
 */
package co.galvania.android.emergencies.card

import co.galvania.android.emergencies.model.Emergency

data class EmergencyCardConfig(
    val emergency: Emergency
)
