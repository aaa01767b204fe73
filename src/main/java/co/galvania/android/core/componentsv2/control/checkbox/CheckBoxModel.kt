/*
 * Holds a mutable checked state, defaulting to unchecked.
 */
package co.galvania.android.core.componentsv2.control.checkbox

import co.galvania.android.core.components.ComponentModel

data class CheckBoxModel(var isChecked: Boolean = false) : ComponentModel()
