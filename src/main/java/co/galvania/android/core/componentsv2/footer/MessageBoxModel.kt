/*
 * Holds the message box's text, its hint and an optional send callback.
 */
package co.galvania.android.core.componentsv2.footer

import co.galvania.android.core.components.ComponentModel

data class MessageBoxModel(
    var text: String?,
    val hint: String,
    val sendButtonListener: ((text: String) -> Unit)? = null
): ComponentModel()
