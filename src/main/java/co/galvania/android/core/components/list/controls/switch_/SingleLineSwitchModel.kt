/*
 * Immutable data for one switch row: its title and initial checked state.
 */
package co.galvania.android.core.components.list.controls.switch_

import co.galvania.android.core.components.ComponentModel

data class SingleLineSwitchModel(
    val title: CharSequence,
    val switchState: Boolean
) : ComponentModel()
