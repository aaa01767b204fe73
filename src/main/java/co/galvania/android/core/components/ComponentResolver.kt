/*
 * Maps component models to layout resources, inflates views for them and binds models into views.
 * createViewFromModel finds the layout by the model's class, inflates it without attaching it to
 * the parent, and adds the model's click handler unless the view is a CoreItemView.
 */
package co.galvania.android.core.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.onClick
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.view.CoreItemView

class ComponentResolver(val componentLibrary: List<Pair<Int, Class<out Any>>> = ComponentLibrary.allTypes) {
	fun resolveLayoutIdByModel(model: Any): Int? {
		// Matches the exact runtime class, so a subclass of a listed model gets no layout. The
		// first matching pair wins, and a miss is logged and returns null.
		val layoutId = componentLibrary.find { it.second == model.javaClass }?.first
		if (layoutId == null) ServiceProvider.get(LoggingService::class.java).log(this,
			"LAYOUT RESOURCE ID NOT FOUND for class: " + model.javaClass.simpleName
		)
		return layoutId
	}

	fun resolveViewTypeAndBind(
		view: View,
		componentModel: ComponentModel,
	) {
		when {
			view is IBindableView<*> -> (view as IBindableView<ComponentModel>).bind(componentModel)
			// List items are always bound at position 0. A view that implements neither interface
			// is left unbound.
			view is IBindableListViewItem<*> -> (view as IBindableListViewItem<ComponentModel>).bind(componentModel, 0)
		}
	}

	fun createViewFromModel(
		context: Context,
		componentModel: ComponentModel,
		parentView: ViewGroup?,
	): View? {
		// this id is the layout-file
		val layoutId = resolveLayoutIdByModel(componentModel)
		val view: View? = if (layoutId != null) {
			LayoutInflater.from(context).inflate(
				layoutId, parentView, false
			)
		} else {
			null
		}
		// CoreItemView instances get no listener here. Other views report position 0, and nothing
		// happens if onClick is null.
		if (view != null && view !is CoreItemView<*>) {
			view.onClick {
				componentModel.onClick?.invoke(
					view, 0
				)
			}
		}
		return view
	}
}
