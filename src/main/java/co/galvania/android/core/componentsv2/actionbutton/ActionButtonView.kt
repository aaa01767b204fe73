/*
 * Renders an ActionButtonModel into a button whose child views (title, left icon, spacer) are
 * found by id on each bind. bind sets the height from the size, shows or hides the title and icon,
 * then shows the spacer only when both are visible. It then sets a freshly tinted background, a
 * ripple foreground only for clickable models, and horizontal padding when the model gives none.
 * Because the spacer check reads visibilities set just before it, those steps must run in that
 * order.
 */
package co.galvania.android.core.componentsv2.actionbutton

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.Space
import androidx.core.content.ContextCompat
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.setHeight
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.util.setSupportTextAppearance
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.actionbutton.ActionButtonModel.ButtonType.DEFAULT
import co.galvania.android.core.componentsv2.actionbutton.ActionButtonModel.ButtonType.SMALL
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import com.obravia.android.spencer.core.view.MediaImageView

class ActionButtonView : CoreItemView<ActionButtonModel> {


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?)
    : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)


    /**
     * Runs super.bind first, then overwrites height, background, foreground and padding. The
     * model's values win over anything the base class set.
     */
    override fun bind(model: ActionButtonModel, position: Int) {
        super.bind(model, position)
        // The height in dp is converted to pixels. For example, SMALL's 40dp on a 3x density
        // screen gives 120px, and toInt truncates any fraction.
        setHeight(this@ActionButtonView, ScreenUtils.dp2px(context, getButtonHeight(model.buttonType)).toInt())
        findViewById<NoveTextView>(R.id.txt_title).apply {
            // A blank title such as "  " is hidden the same way as null.
            if (model.title == null || model.title.isBlank()) {
                visibility = View.GONE
            } else {
                text = model.title
                // When textStyle is null the view keeps its current text appearance.
                model.textStyle?.let { setSupportTextAppearance(this, it) }
                visibility = View.VISIBLE
            }
        }
        // A null style is passed for icon-only-less models. The spacer check below reads this
        // view's visibility after this call.
        findViewById<MediaImageView>(R.id.img_icon_left).applyStyle(model.iconLeft?.imageViewStyle)
        // The spacer between icon and title is only shown when both are visible
        findViewById<Space>(R.id.icon_margin).visibility =
            if (findViewById<NoveTextView>(R.id.txt_title).visibility == View.VISIBLE
                && findViewById<MediaImageView>(R.id.img_icon_left).visibility == View.VISIBLE
            ) View.VISIBLE else View.GONE
        // A new drawable is fetched on every bind, and the tint is applied to it.
        background = ContextCompat.getDrawable(
            context,
            R.drawable.bg_action_button
        ).apply {
            // SRC_IN keeps the drawable's shape (its alpha) but paints every visible pixel in the
            // tint colour.
            this?.setColorFilter(
                ContextCompat.getColor(context, model.backgroundTint),
                PorterDuff.Mode.SRC_IN
            )
        }
        // Any other enabled state gets a null foreground, which also clears a ripple left from an
        // earlier bind of a reused view.
        foreground = if (model.isEnabled == IsEnabled.ENABLED_WITH_CLICK)
                ContextCompat.getDrawable(context, R.drawable.ripple_actionbuttonv2)
            else null

        // Default horizontal padding depends on the button size and whether a title is set
        if (model.paddingModel == null) {
            // Vertical padding is always 0. Only the left and right sides vary, and only when no
            // paddingModel is given.
            when (model.buttonType) {

                // DEFAULT uses spacing_xl with a title and spacing_l for an icon alone.
                DEFAULT -> {
                    if (model.title != null) {
                        val padding = resources.getDimension(R.dimen.spacing_xl).toInt()
                        setPadding(
                            padding,
                            0,
                            padding,
                            0
                        )

                    } else {
                        val padding = resources.getDimension(R.dimen.spacing_l).toInt()
                        setPadding(
                            padding,
                            0,
                            padding,
                            0
                        )

                    }
                }
                // SMALL uses one step less on each side: spacing_l with a title and spacing_m
                // without.
                SMALL -> {
                    if (model.title != null) {
                        val padding = resources.getDimension(R.dimen.spacing_l).toInt()
                        setPadding(
                            padding,
                            0,
                            padding,
                            0
                        )

                    } else {
                        val padding = resources.getDimension(R.dimen.spacing_m).toInt()
                        setPadding(
                            padding,
                            0,
                            padding,
                            0
                        )

                    }
                }
            }

        }


    }

    /**
     * Returns dp, not pixels. As an exhaustive when over the enum, a new ButtonType will not
     * compile until it gets a height here.
     */
    private fun getButtonHeight(buttonType: ActionButtonModel.ButtonType): Float {
        return when (buttonType) {
            DEFAULT -> 56f
            SMALL -> 40f
        }
    }


}
