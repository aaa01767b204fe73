package co.galvania.android.core.componentsv2.formcell.switcher

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.control.switch_.SwitchModel

/**
 * A switch with an optional title and description beside it.
 */
class FormCellSwitchModel(
    val title: String? = null,
    val description: String? = null,
    val model: SwitchModel
) : ComponentModel() {

    /**
     * A switch with only a description.
     */
    constructor(description: String?, formCellSettings: SwitchModel) : this(null, description, formCellSettings)
}
