/*
 * Fills a call-to-action layout from a CallToActionModel. The body text goes into the description
 * view and the label goes into the action button. The action button runs the model's action on
 * click, and the close image runs its closeAction.
 */
package co.galvania.android.core.components.calltoaction

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import android.widget.ImageView

class CallToActionView : CoreItemView<CallToActionModel> {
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

    /**
     * On every bind, after super.bind, each view is looked up by id and gets the current model's
     * text and click handlers.
     */
    override fun bind(model: CallToActionModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_description).text = model.body
        findViewById<NoveButton>(R.id.btn_action).text = model.btnText
        findViewById<NoveButton>(R.id.btn_action).onClick {
           model.action.invoke()
        }

        findViewById<ImageView>(R.id.btn_close_cta).onClick {
           model.closeAction.invoke()
        }
    }
}
