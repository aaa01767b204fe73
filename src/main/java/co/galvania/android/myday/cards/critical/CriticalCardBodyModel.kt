/*
 * Component model for a critical card body, whose text may be null.
 */
package co.galvania.android.myday.cards.critical

import co.galvania.android.core.components.ComponentModel

data class CriticalCardBodyModel(
        val text: String?
): ComponentModel()
