/*
 * Binds a FooterbuttonModel to its view. After the base bind runs, the button text view gets the
 * model's title and then its text style, which is applied as a text appearance.
 */
package co.galvania.android.core.componentsv2.footerbutton

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView

class FooterbuttonView : CoreItemView<FooterbuttonModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: FooterbuttonModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.button).text = model.title
        // The style is a resource id set by the model factory, such as the primary footer button
        // style.
        findViewById<NoveTextView>(R.id.button).setTextAppearance(model.textStyle)
    }

}
