/*
 * Holds the body text, button label and the two click callbacks that a call-to-action view binds.
 */
package co.galvania.android.core.components.calltoaction

import co.galvania.android.core.components.ComponentModel

data class CallToActionModel(
    val body: String,
    val btnText: String,
    val action: () -> Unit,
    val closeAction: () -> Unit
) : ComponentModel()
