/*
 * Holds the text for a card cell, which by default uses Paragraph1 style and has no line limit
 * (Int.MAX_VALUE).
 */
package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle

data class CardCellTextModel(
    val text: String,
    val textStyle: SingleLineTextStyle = SingleLineTextStyle.Paragraph1,
    val maxLines: Int = Int.MAX_VALUE
): ComponentModel()
