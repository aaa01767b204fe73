/*
 * Base model for list components, holding bound data, enabled state, background colour, click
 * handlers and padding.
 */
package co.galvania.android.core.components

import android.view.View
import co.galvania.android.core.components.core.PaddingModel

open class ComponentModel(
    var datamodel: Any? = null,
    var isEnabled: IsEnabled = IsEnabled.ENABLED,
    var backgroundColor: Int? = null,
    var onClick: ((view: View, position: Int) -> Unit)? = null,
    val onLongClick: ((view: View, position: Int) -> Unit)? = null,
    var paddingModel: PaddingModel? = null
) {
    /**
     * enabled and setEnabled only alias isEnabled. The JvmName annotations keep these setters from
     * clashing with the setters generated for the properties, as setOnClick does for onClick.
     */
    var enabled: IsEnabled get() = isEnabled
        @JvmName("setEnabledAlias") set(value) { isEnabled = value }

    @JvmName("setEnabledFn") fun setEnabled(value: IsEnabled) { isEnabled = value }

    @JvmName("setOnClickFn") fun setOnClick(listener: ((view: View, position: Int) -> Unit)?) { onClick = listener }
}
