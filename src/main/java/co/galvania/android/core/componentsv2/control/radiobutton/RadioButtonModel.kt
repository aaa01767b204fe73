/*
 * Holds the single checked flag that a radio button row is bound from.
 */
package co.galvania.android.core.componentsv2.control.radiobutton

import co.galvania.android.core.components.ComponentModel

data class RadioButtonModel(val isChecked: Boolean = false) : ComponentModel()
