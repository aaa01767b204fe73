/*
 * Holds a form cell's title, an optional description, and the model for its embedded checkbox.
 */
package co.galvania.android.core.componentsv2.formcell.check

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.control.checkbox.CheckBoxModel

data class FormCellCheckModel(
        val title : String,
        val description : String? = null,
        val checkBoxModel : CheckBoxModel
) : ComponentModel()
