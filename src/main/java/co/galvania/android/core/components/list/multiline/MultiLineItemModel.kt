/*
 * Describes a block with an optional title and a list of text lines; maxLinesPerItem of null or -1
 * means unlimited, and both style fields default to paragraph styles.
 */
package co.galvania.android.core.components.list.multiline

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel

data class MultiLineItemModel(
    val label: String?,
    val lines: List<CharSequence>,
    val maxLinesPerItem: Int? = -1,
    val textTitleStyle: Int = R.style.paragraph_4,
    val textStyle: Int = R.style.paragraph_2
): ComponentModel()
