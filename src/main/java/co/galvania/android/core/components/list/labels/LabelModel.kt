/*
 * Pairs a label's text with one of six display states; LabelView maps each state to its own style
 * and background.
 */
package co.galvania.android.core.components.list.labels

import co.galvania.android.core.components.ComponentModel

data class LabelModel(
    val text: String,
    val state: State
) : ComponentModel() {

    enum class State {
        DEFAULT,
        STATUS1,
        STATUS2,
        STATUS3,
        NAVBAR,
        IMAGE
    }
}
