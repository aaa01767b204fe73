/*
 * Card configuration holding the single alert model that AlertCard renders.
 */
package co.galvania.android.myday.cards.alert

import co.galvania.android.myday.api.model.AlertModel

data class AlertCardConfig(
        val myAlertModel: AlertModel
)
