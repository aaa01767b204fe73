/*
 * Item view that shows an app model's name and icon. Each constructor passes straight through to
 * CoreItemView. bind runs the base bind first, then looks up the name text and icon image by id
 * and fills them.
 */
package co.galvania.android.core.components.appicon

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView

class AppView : CoreItemView<AppModel> {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int,
	) : super(context, attrs, defStyleAttr)

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int,
		defStyleRes: Int,
	) : super(context, attrs, defStyleAttr, defStyleRes)

	override fun bind(model: AppModel, position: Int) {
		super.bind(model, position)

		// The lookup runs on every bind. If the layout lacks either id, assigning the result to a
		// non-null type throws.
		val appName: TextView = findViewById(R.id.app_name)
		appName.text = model.name

		val appIcon: ImageView = findViewById(R.id.app_icon)
		appIcon.setImageDrawable(model.icon)
	}
}
