package co.galvania.android.core.components.list.header.subtitle

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.labels.LabelModel

/**
 A container, containing:
 - a title
 - an action label (optional)
 */
data class SubTitle(
    val title: CharSequence,
    val action: LabelModel? = null
) : ComponentModel()
