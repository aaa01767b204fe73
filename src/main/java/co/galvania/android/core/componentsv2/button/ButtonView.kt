/*
 * Draws a ButtonModel by building a new NoveButton, themed with the model's style, on every bind
 * and adding it as this view's only child. When paddingModel is set, the padding comes from it in
 * dp, converted to pixels. When paddingModel is null, the button gets a fixed horizontal spacing
 * chosen by buttonType. The inner button is made unclickable, so it does not take touches itself.
 */
package co.galvania.android.core.componentsv2.button

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.widget.NoveButton

class ButtonView : co.galvania.android.core.view.CoreItemView<ButtonModel> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * This is replaced on every bind, and reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var internalButton: NoveButton

    override fun bind(model: ButtonModel, position: Int) {
        super.bind(model, position)
        // Removes the button from a previous bind, so a rebound view holds only the new button.
        removeAllViewsInLayout()
        internalButton = createInternalButtonView(model).apply {
            setText(model.text)
            isClickable = false

            // Example: a NARROW button with no paddingModel gets spacing_m on the left and right
            // and zero at the top and bottom.
            if (model.paddingModel == null) {
                when (model.buttonType) {
                    ButtonModel.ButtonType.DEFAULT -> {
                        this@ButtonView.resources.getDimension(co.selrania.android.spencer.core.R.dimen.spacing_l)
                            .toInt()
                            .run {
                                setPadding(this, 0, this, 0)
                            }
                    }
                    ButtonModel.ButtonType.NARROW -> {
                        this@ButtonView.resources.getDimension(co.selrania.android.spencer.core.R.dimen.spacing_m)
                            .toInt()
                            .run {
                                setPadding(this, 0, this, 0)
                            }
                    }
                    ButtonModel.ButtonType.WIDE -> {
                        this@ButtonView.resources.getDimension(co.selrania.android.spencer.core.R.dimen.spacing_l)
                            .toInt()
                            .run {
                                setPadding(this, 0, this, 0)
                            }
                        // Only WIDE sets layout params here, which makes the button fill this
                        // view's width; the other types get the defaults that addView assigns.
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
            } else {
                // Custom padding goes on the button, so the container itself has none
                this@ButtonView.setPadding(0, 0, 0, 0)
                // Each side is converted from dp to pixels and then truncated to an Int.
                val left = ScreenUtils.dp2px(this@ButtonView.context, model.paddingModel!!.leftDp).toInt()
                val top = ScreenUtils.dp2px(this@ButtonView.context, model.paddingModel!!.topDp).toInt()
                val right = ScreenUtils.dp2px(this@ButtonView.context, model.paddingModel!!.rightDp).toInt()
                val bottom = ScreenUtils.dp2px(this@ButtonView.context, model.paddingModel!!.botDp).toInt()

                setPadding(left, top, right, bottom)
            }
        }
        addView(internalButton)
    }

    private fun createInternalButtonView(model: ButtonModel): NoveButton {
        // Wrapping the context applies the style as a theme, and model.style is also passed as the
        // constructor's third argument.
        return NoveButton(ContextThemeWrapper(context, model.style), null, model.style)
    }
}
