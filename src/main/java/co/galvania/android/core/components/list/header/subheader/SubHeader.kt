/*
 * Data for a sub-header row: a title, plus optional action text and a click callback.
 */
package co.galvania.android.core.components.list.header.subheader

import co.galvania.android.core.components.ComponentModel

class SubHeader(
    val title: CharSequence,
    val actionText: CharSequence? = null,
    val action: (() -> Unit)? = null
) : ComponentModel()
