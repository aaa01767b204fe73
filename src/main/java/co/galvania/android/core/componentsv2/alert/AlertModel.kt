/*
 * Describes one alert's look: a title plus a text style, a background tint and an optional tinted
 * left icon, all given as resource ids. The constructor is private, so the functions in Factory's
 * companion object are the only way to build one. Each function picks the style and colors of one
 * variant (normal, success, warning, error or focus). AlertView reads these fields when it binds.
 */
package co.galvania.android.core.componentsv2.alert

import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

/**
 * The style and tint fields hold Android resource ids, not resolved values; AlertView resolves
 * them against its own context when binding.
 */
class AlertModel private constructor(
    val title: String,
    @StyleRes val textStyle: Int,
    @ColorRes val backgroundTint: Int,
    val iconLeft: ImageViewSource? = null
): ComponentModel() {

    /**
     * Callers write AlertModel.Factory.error("Failed") because the functions live in Factory's
     * companion object.
     */
    class Factory {
        companion object {
            fun normal(title: String, iconLeft: Int? = null) =
                AlertModel(
                    title = title,
                    textStyle = R.style.alert_normal,
                    backgroundTint = R.color.alert_normal_bg,
                    iconLeft = iconLeft?.let {
                        ImageViewSource(
                            ImageViewStyle(
                                iconLeft,
                                R.color.alert_normal_text))
                    }
                )

            fun success(title: String, iconLeft: Int? = null) =
                AlertModel(
                    title = title,
                    textStyle = R.style.alert_success,
                    backgroundTint = R.color.alert_success_bg,
                    iconLeft = iconLeft?.let {
                        ImageViewSource(
                            ImageViewStyle(
                                iconLeft,
                                R.color.alert_success_text))
                    }
                )

            fun warning(title: String, iconLeft: Int? = null) =
                AlertModel(
                    title = title,
                    textStyle = R.style.alert_warning,
                    backgroundTint = R.color.alert_warning_bg,
                    iconLeft = iconLeft?.let {
                        ImageViewSource(
                            ImageViewStyle(
                                iconLeft,
                                R.color.alert_warning_text))
                    }
                )

            fun error(title: String, iconLeft: Int? = null) =
                AlertModel(
                    title = title,
                    textStyle = R.style.alert_error,
                    backgroundTint = R.color.alert_error_bg,
                    iconLeft = iconLeft?.let {
                        ImageViewSource(
                            ImageViewStyle(
                                iconLeft,
                                R.color.alert_error_text))
                    }
                )

            /**
             * This has the same shape as the other variants. A new variant needs its own alert_*
             * style, background color and text color resources.
             */
            fun focus(title: String, iconLeft: Int? = null) =
                AlertModel(
                    title = title,
                    textStyle = R.style.alert_focus,
                    backgroundTint = R.color.alert_focus_bg,
                    iconLeft = iconLeft?.let {
                        ImageViewSource(
                            ImageViewStyle(
                                iconLeft,
                                R.color.alert_focus_text))
                    }
                )

        }
    }
}
