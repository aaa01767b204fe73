/*
 * Tag text plus one of six states that TagView maps to styling.
 */
package co.galvania.android.core.components.tag

import co.galvania.android.core.components.ComponentModel

data class TagModel(val text: String, val state: State) : ComponentModel() {
    enum class State { NORMAL, FOCUS, HIGHLIGHT, SUCCESS, WARNING, ERROR }
}
