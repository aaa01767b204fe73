package co.galvania.android.core.components.collapsable

import co.galvania.android.core.components.ComponentModel

/**
 * A titled group of rows of which the first [collapsedCount] show until it is expanded.
 */
class CollapsableModel(
    val title: String,
    val items: List<ComponentModel>,
    val collapsedCount: Int
) : ComponentModel()
