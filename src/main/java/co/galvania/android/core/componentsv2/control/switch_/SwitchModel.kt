/*
 * Holds the mutable checked flag that a switch row is bound from.
 */
package co.galvania.android.core.componentsv2.control.switch_

import co.galvania.android.core.components.ComponentModel

data class SwitchModel(var isChecked: Boolean = false): ComponentModel()
