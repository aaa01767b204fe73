/*
 * Model for a footer button row: the buttons in display order, stacked for vertical layout, and a
 * neutral background.
 */
package co.galvania.android.core.componentsv2.footer.buttonlist

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.button.ButtonModel

data class ContentFooterButtonListModel(
    val buttonList: List<ButtonModel>,
    val stacked: Boolean = false
) : ComponentModel(backgroundColor = R.color.neutral_6)
