/*
 * Describes a status banner: its icon source, title text, kind (warning, error or success) and
 * padding on each side in dp, which is eight by default.
 */
package co.galvania.android.core.components.warning

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class WarningModel(val ImageSource: ImageViewSource, val title: String, val type: TYPE,
                        val leftPaddingDensitiyPixels: Float = 8f,
                        val topPaddingDensitiyPixels: Float = 8f,
                        val rightPaddingDensitiyPixels: Float = 8f,
                        val bottomPaddingDensitiyPixels: Float = 8f
) : ComponentModel() {
    enum class TYPE {
        WARNING, ERROR, SUCCESS
    }

    companion object {
        /**
         * Builds a warning banner with the small warning icon tinted status_2; WarningView sets
         * that same tint again for the WARNING type.
         */
        @JvmStatic
        fun plainWarning(title: String) = WarningModel(
            ImageSource = ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = R.drawable.ico_warning_small,
                    colorResourceId = R.color.status_2
                )
            ),
            title = title,
            type = TYPE.WARNING
        )
    }
}
