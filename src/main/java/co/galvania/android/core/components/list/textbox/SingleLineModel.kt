package co.galvania.android.core.components.list.textbox

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle

/**
 * One line of text for [SingleLineItemView]; [headerStyle] is its text style (none keeps the
 * layout's).
 */
class SingleLineModel(
    val text: CharSequence,
    headerStyle: SingleLineTextStyle? = null
) : ComponentModel() {

    val textStyle: SingleLineTextStyle? = headerStyle

    /**
     * Replaces the row's top and bottom padding, in dp.
     */
    var alternativeTopBottomPadding: Float? = null

    /**
     * Runs after each bind, with the bound row.
     */
    var onBind: ((SingleLineItemView) -> Unit)? = null
}
