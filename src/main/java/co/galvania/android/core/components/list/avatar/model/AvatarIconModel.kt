/*
 * Describes an avatar that draws a resource icon on a colored background. Because the constructor
 * is private, it can be built only through the four companion factories. Each factory wraps the
 * icon id in an ImageViewSource whose ImageViewStyle takes one fixed pair of avatar icon and
 * background colors, and it passes hasIndicator through unchanged.
 */
package co.galvania.android.core.components.list.avatar.model

import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

/**
 * Model for [Avatar]. Contains [ImageViewSource] for generating the icon and the background for that icon.
 * Provides named constructors for the predefined color and style
 */
class AvatarIconModel private constructor(val source: ImageViewSource, val hasIndicator: Boolean = false) : AvatarBaseModel() {

    /**
     * The factories differ only in their color pair: normal, focus, menu and highlight each use
     * the icon and bg avatar colors that carry their own name.
     */
    companion object {
        /**
         * Example: normal(id) gives imageResourceId id, colorResourceId avatar_normal_icon,
         * backgroundColorResourceId avatar_normal_bg and hasIndicator false.
         */
        fun normal(iconId: Int, hasIndicator: Boolean = false) = AvatarIconModel(
            ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = iconId,
                    colorResourceId = R.color.avatar_normal_icon,
                    backgroundColorResourceId = R.color.avatar_normal_bg
                )
            ),
            hasIndicator
        )

        fun focus(iconId: Int, hasIndicator: Boolean = false) = AvatarIconModel(
            ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = iconId,
                    colorResourceId = R.color.avatar_focus_icon,
                    backgroundColorResourceId = R.color.avatar_focus_bg
                )
            ),
            hasIndicator
        )

        fun menu(iconId: Int, hasIndicator: Boolean = false) = AvatarIconModel(
            ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = iconId,
                    colorResourceId = R.color.avatar_menu_icon,
                    backgroundColorResourceId = R.color.avatar_menu_bg
                )
            ),
            hasIndicator
        )

        fun highlight(iconId: Int, hasIndicator: Boolean = false) = AvatarIconModel(
            ImageViewSource(
                imageViewStyle = ImageViewStyle(
                    imageResourceId = iconId,
                    colorResourceId = R.color.avatar_highlight_icon,
                    backgroundColorResourceId = R.color.avatar_highlight_bg
                )
            ),
            hasIndicator
        )
    }
}
