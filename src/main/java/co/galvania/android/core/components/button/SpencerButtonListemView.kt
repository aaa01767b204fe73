/*
 * Item view that, on each bind, drops its children and rebuilds one NoveButton themed by the
 * model's style resource and labelled with its text. Click listeners go to that inner button, so
 * setOnClickListener must only be called after bind has set the lateinit internalButton.
 */
package co.galvania.android.core.components.button

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.Button

import co.selrania.android.ui.widget.NoveButton
import co.galvania.android.core.view.CoreItemView

class SpencerButtonListemView : CoreItemView<SpencerButtonModel> {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

	lateinit var internalButton: Button

	override fun bind(model: SpencerButtonModel, position: Int) {
		super.bind(model, position)
		// Clearing first keeps a single button when a recycled view is bound again.
		this.removeAllViewsInLayout()
		internalButton = createInternalButtonView(model)
		internalButton.text = model.text
		addView(internalButton)
	}

	override fun setOnClickListener(l: OnClickListener?) {
		internalButton.setOnClickListener(l)
	}

	private fun createInternalButtonView(model: SpencerButtonModel): Button {
		// The style is applied both as the context theme and as the default style attribute.
		return NoveButton(ContextThemeWrapper(context, model.style), null, model.style)
	}
}
