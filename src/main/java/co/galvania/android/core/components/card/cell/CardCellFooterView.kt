/*
 * Binds a CardCellFooterModel to a footer layout. It first hides the description, both buttons and
 * their container, then shows only the parts whose model fields are non-null. Because this reset
 * runs on every bind, nothing shown for an earlier model stays visible.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import com.google.android.flexbox.FlexboxLayout

class CardCellFooterView : CoreItemView<CardCellFooterModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /** Give visibility GONE to all elements. From: GONE, they can only get to VISIBLE.**/
    override fun bind(model: CardCellFooterModel, position: Int) {
        super.bind(model, position)
        findViewById<NoveButton>(R.id.btn_left).visibility = GONE
        findViewById<NoveButton>(R.id.btn_right).visibility = GONE
        findViewById<NoveTextView>(R.id.txt_description).visibility = GONE
        findViewById<FlexboxLayout>(R.id.container_btn).visibility = GONE

        // set description
        if (model.description != null) {
            findViewById<NoveTextView>(R.id.txt_description).visibility = VISIBLE
            findViewById<NoveTextView>(R.id.txt_description).text = model.description
        }

        // The container is shown when at least one title is set. For a description-only footer it
        // stays GONE, so no empty button row takes up space.
        if (model.btnLeftTitle != null || model.btnRightTitle != null) {
            findViewById<FlexboxLayout>(R.id.container_btn).visibility = VISIBLE
        }

        // Whether a button is shown depends on its title, not its listener. With a title but a
        // null listener, a click does nothing.
        model.btnLeftTitle?.let {
            findViewById<NoveButton>(R.id.btn_left).apply {
                visibility = VISIBLE
                text = model.btnLeftTitle
                onClick { model.btnLeftListener?.invoke() }
            }
        }

        // For singleButton the left title is null, so only this button appears: singleButton("OK",
        // f) shows btn_right labelled OK inside the container, and a click runs f.
        model.btnRightTitle?.let {
            findViewById<NoveButton>(R.id.btn_right).apply {
                visibility = VISIBLE
                text = model.btnRightTitle
                onClick { model.btnRightListener?.invoke() }
            }
        }
    }
}
