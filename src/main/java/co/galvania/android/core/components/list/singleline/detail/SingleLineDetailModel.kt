/*
 * Holds the left and right strings, plus an optional text style defaulting to null, that
 * SingleLineDetailListItemView shows in one row.
 */
package co.galvania.android.core.components.list.singleline.detail

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle

data class SingleLineDetailModel(
    val leftText: CharSequence,
    val rightText: CharSequence,
    val textStyle: SingleLineTextStyle? = null
) : ComponentModel()
