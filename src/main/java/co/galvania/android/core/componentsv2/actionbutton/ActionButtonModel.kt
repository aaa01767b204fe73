/*
 * Defines the data for an action button: optional title, optional left icon, text style,
 * background tint colour resource and size. The constructor is private, so every instance comes
 * from the nine Factory functions: three looks (primary, secondary, contrast) times three contents
 * (title only, icon only, title plus icon). ActionButtonView reads these fields on bind to set
 * visibility, text appearance, tint, height and padding.
 */
package co.galvania.android.core.componentsv2.actionbutton

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

/**
 * A null title and a null iconLeft each mean that part is not shown. Each factory sets at least
 * one of them.
 */
class ActionButtonModel
/**
 * Private, so callers cannot mix a tint, text style and icon colour from different looks. They
 * must go through Factory.
 */
private constructor(
    val title: String? = null,
    val iconLeft: ImageViewSource? = null,
    @StyleRes
    val textStyle: Int? = null,
    @ColorRes
    val backgroundTint: Int,
    val buttonType: ButtonType
) : ComponentModel() {
    // The view maps DEFAULT to a 56dp height and SMALL to 40dp, and it uses one padding step less
    // for SMALL.
    enum class ButtonType { DEFAULT, SMALL }
    // Only a companion object is declared, so calls read as
    // ActionButtonModel.Factory.primary(...), with no Factory instance.
    class Factory {
        companion object {
            /**
             * Primary is the only look that uses the global_1 background tint. The other two use
             * global_2.
             */
            fun primary(title: String, buttonType: ButtonType)
                    = ActionButtonModel(
                title = title,
                textStyle = R.style.actionbutton_primary,
                backgroundTint = R.color.global_1,
                buttonType = buttonType
            )

            /**
             * Icon-only factories leave title and textStyle null. The view then hides the title
             * and the spacer, and it skips applying a text appearance.
             */
            fun primary(@DrawableRes iconLeft: Int, buttonType: ButtonType)
                    = ActionButtonModel(
                iconLeft = ImageViewSource(ImageViewStyle(imageResourceId = iconLeft, colorResourceId = R.color.actionbutton_primary_text)),
                backgroundTint = R.color.global_1,
                buttonType = buttonType
            )

            /**
             * The icon is tinted with the primary text colour so it matches the title next to it.
             */
            fun primary(title: String, @DrawableRes iconLeft: Int, buttonType: ButtonType)
                    = ActionButtonModel(
                title = title,
                iconLeft = ImageViewSource(ImageViewStyle(imageResourceId = iconLeft, colorResourceId = R.color.actionbutton_primary_text)),
                textStyle = R.style.actionbutton_primary,
                backgroundTint = R.color.global_1,
                buttonType = buttonType
            )

            /**
             * The title is styled by actionbutton_secondary over a global_2 background.
             */
            fun secondary(title: String, buttonType: ButtonType)
                    = ActionButtonModel(
                title = title,
                textStyle = R.style.actionbutton_secondary,
                backgroundTint = R.color.global_2,
                buttonType = buttonType
            )

            fun secondary(@DrawableRes iconLeft: Int, buttonType: ButtonType)
                    = ActionButtonModel(
                iconLeft = ImageViewSource(ImageViewStyle(imageResourceId = iconLeft, colorResourceId = R.color.actionbutton_secondary_text)),
                backgroundTint = R.color.global_2,
                buttonType = buttonType
            )

            fun secondary(title: String, @DrawableRes iconLeft: Int, buttonType: ButtonType)
                    = ActionButtonModel(
                title = title,
                iconLeft = ImageViewSource(ImageViewStyle(imageResourceId = iconLeft, colorResourceId = R.color.actionbutton_secondary_text)),
                textStyle = R.style.actionbutton_secondary,
                backgroundTint = R.color.global_2,
                buttonType = buttonType
            )

            /**
             * Contrast has the same global_2 background as secondary. It differs only in its text
             * style and icon colour resource.
             */
            fun contrast(title: String, buttonType: ButtonType)
                    = ActionButtonModel(
                title = title,
                textStyle = R.style.actionbutton_contrast,
                backgroundTint = R.color.global_2,
                buttonType = buttonType
            )

            fun contrast(@DrawableRes iconLeft: Int, buttonType: ButtonType)
                    = ActionButtonModel(
                iconLeft = ImageViewSource(ImageViewStyle(imageResourceId = iconLeft, colorResourceId = R.color.actionbutton_contrast_text)),
                backgroundTint = R.color.global_2,
                buttonType = buttonType
            )

            /**
             * Combines the contrast text style with a contrast-tinted icon, as the other
             * title-plus-icon factories do for their looks.
             */
            fun contrast(title: String, @DrawableRes iconLeft: Int, buttonType: ButtonType)
                    = ActionButtonModel(
                title = title,
                iconLeft = ImageViewSource(ImageViewStyle(imageResourceId = iconLeft, colorResourceId = R.color.actionbutton_contrast_text)),
                textStyle = R.style.actionbutton_contrast,
                backgroundTint = R.color.global_2,
                buttonType = buttonType
            )
        }
    }
}
