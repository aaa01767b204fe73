/*
 * Carries the single text string shown by a list header.
 */
package co.galvania.android.core.components.list.header.header

import co.galvania.android.core.components.ComponentModel

data class HeaderModel(val text: String) : ComponentModel()
