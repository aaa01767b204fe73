/*
 * Holds the look of a navigation bar: a title with its text style, optional left and right icons
 * with a tint color, a click handler for the right icon and whether the title is cut to one line.
 * The constructor is private, so models come only from the two Factory builders. These builders
 * turn drawable ids into tinted image sources and set the inherited background color on the built
 * model. NavigationBarView reads every field of the model when it binds.
 */
package co.galvania.android.core.componentsv2.navigationbar

import android.view.View
import androidx.annotation.DrawableRes
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

class NavigationBarModel private constructor(
    val title: String? = null,
    val ellipsizeTitle: Boolean = true,
    val titleTextStyle: Int,
    val iconLeft: ImageViewSource? = null,
    val iconRight: ImageViewSource? = null,
    val onClickIconRight: ((View) -> Unit)? = null
) : ComponentModel() {
    /**
     * The builders sit in the companion of a nested class, so callers write
     * NavigationBarModel.Factory.normal(...) or NavigationBarModel.Factory.modal(...).
     */
    class Factory {
        companion object {
            /**
             * Standard bar: title style nav_title, icons tinted nav_primary and background
             * global_1. A null icon id leaves that icon null, so no image source is built for it.
             */
            fun normal(
                title: String? = null,
                @DrawableRes iconLeft: Int? = null,
                @DrawableRes iconRight: Int? = null,
                onClickIconRight: ((View) -> Unit)? = null,
                ellipsizeTitle: Boolean = true
            ): NavigationBarModel {
                // backgroundColor is not a constructor parameter, so it is assigned on the built
                // instance inside also before the model is returned.
                return NavigationBarModel(
                    title = title,
                    titleTextStyle = R.style.nav_title,
                    iconLeft = iconLeft?.let { ImageViewSource(ImageViewStyle(it, colorResourceId = R.color.nav_primary)) },
                    iconRight = iconRight?.let { ImageViewSource(ImageViewStyle(it, colorResourceId = R.color.nav_primary)) },
                    onClickIconRight = onClickIconRight,
                    ellipsizeTitle = ellipsizeTitle
                ).also { it.backgroundColor = R.color.global_1 }
            }

            /**
             * Modal bar: same inputs as normal, but the title style is nav_title_modal, the icons
             * are tinted with the icons color and the background is neutral_6.
             */
            fun modal(
                title: String? = null,
                @DrawableRes iconLeft: Int? = null,
                @DrawableRes iconRight: Int? = null,
                onClickIconRight: ((View) -> Unit)? = null,
                ellipsizeTitle: Boolean = true
            ): NavigationBarModel {
                return NavigationBarModel(
                    title = title,
                    titleTextStyle = R.style.nav_title_modal,
                    iconLeft = iconLeft?.let { ImageViewSource(ImageViewStyle(it, colorResourceId = R.color.icons)) },
                    iconRight = iconRight?.let { ImageViewSource(ImageViewStyle(it, colorResourceId = R.color.icons)) },
                    onClickIconRight = onClickIconRight,
                    ellipsizeTitle = ellipsizeTitle
                ).also { it.backgroundColor = R.color.neutral_6 }
            }
        }
    }
}
