/*
 * Component model for a critical card footer: a button label plus a click callback.
 */
package co.galvania.android.myday.cards.critical

import co.galvania.android.core.components.ComponentModel

data class CriticalCardFooterModel(
        val title: String,
        val onButtonClick: () -> Unit
): ComponentModel()
