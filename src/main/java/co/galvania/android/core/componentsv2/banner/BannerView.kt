/*
 * Binds a BannerModel into a banner layout that has a title, a description and two ButtonView
 * children. bind hands each part of the model to a helper that sets its text and visibility, so an
 * optional part is hidden whenever its resource id is null.
 */
package co.galvania.android.core.componentsv2.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.componentsv2.button.ButtonModel
import co.galvania.android.core.componentsv2.button.ButtonView
import co.galvania.android.core.view.CoreItemView

class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : CoreItemView<BannerModel>(context, attrs, defStyleAttr, defStyleRes) {

    override fun bind(model: BannerModel, position: Int) {
        super.bind(model, position)

        with (model) {
            bindTitle(title)
            bindDescription(description)
            bindPrimaryButton(primaryButtonText, primaryButtonOnClick)
            bindSecondaryButton(secondaryButtonText, secondaryButtonOnClick)
        }

    }

    private fun bindTitle(title: Int?) {
        if (title != null) {
            findViewById<NoveTextView>(R.id.bannerTitle).apply {
                setText(title)
                visibility = VISIBLE
            }
        } else {
            findViewById<NoveTextView>(R.id.bannerTitle).visibility = GONE
        }
    }

    private fun bindDescription(description: Int) {
        findViewById<NoveTextView>(R.id.bannerDescription).apply {
            setText(description)
            visibility = VISIBLE
        }
    }

    /**
     * Builds the button from a focus-variant ButtonModel, turning the resource id into a String
     * with context.getString. The click listener is replaced on each bind, so only the latest
     * callback runs.
     */
    private fun bindPrimaryButton(primaryButtonText: Int, primaryButtonOnClick: () -> Unit) {
        (findViewById<View>(R.id.bannerBtnPrimary) as ButtonView).apply {
            bind(ButtonModel.Factory.focus(context.getString(primaryButtonText), ButtonModel.ButtonType.DEFAULT), 0)

            setOnClickListener {
                primaryButtonOnClick.invoke()
            }

            visibility = VISIBLE
        }
    }

    /**
     * The button is shown only when its text id is non-null, even if a callback is set. With text
     * but no callback, it stays clickable and does nothing.
     */
    private fun bindSecondaryButton(secondaryButtonText: Int?, secondaryButtonOnClick: (() -> Unit)?) {
        if (secondaryButtonText != null) {
            (findViewById<View>(R.id.bannerBtnSecondary) as ButtonView).apply {
                bind(ButtonModel.Factory.focus(context.getString(secondaryButtonText), ButtonModel.ButtonType.DEFAULT), 0)

                setOnClickListener {
                    secondaryButtonOnClick?.invoke()
                }

                visibility = VISIBLE
            }
        } else {
            findViewById<View>(R.id.bannerBtnSecondary).visibility = GONE
        }
    }
}
