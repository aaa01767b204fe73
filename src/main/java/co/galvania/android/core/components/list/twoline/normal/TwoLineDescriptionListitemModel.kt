package co.galvania.android.core.components.list.twoline.normal

import co.galvania.android.core.components.ComponentModel

/**
 * A title and its description, with an optional smaller line under them.
 */
class TwoLineDescriptionListitemModel(
    val title: String,
    val description: String,
    val subDescription: String?
) : ComponentModel()
