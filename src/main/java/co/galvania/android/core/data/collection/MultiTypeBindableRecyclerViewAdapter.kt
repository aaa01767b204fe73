package co.galvania.android.core.data.collection

import android.content.Context
import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled

/**
 * Each item gets a layout from its runtime class through the (layout id, class) pairs.
 */
open class MultiTypeBindableRecyclerViewAdapter<T>(
    context: Context,
    val layoutTypes: List<Pair<Int, Class<out Any>>>,
    private val initialCollection: List<T>?
) :
    BindableRecyclerViewAdapter<T>(context, -1, initialCollection) {

    open fun getInitialCollection() = initialCollection

    /**
     * The view type is the layout id itself, which lets the matching layout be found directly from
     * the type.
     */
    override fun getItemViewType(position: Int): Int {
        return findLayoutResourceIdForItem(getItem(position))
            ?: super.getItemViewType(position)
    }

    override fun getLayoutIdForViewType(viewType: Int): Int {
        return layoutTypes.firstOrNull { it.first == viewType }?.first
            ?: super.getLayoutIdForViewType(viewType)
    }

    fun findLayoutResourceIdForItem(item: T?): Int? {
        val output = layoutTypes.firstOrNull {
            // Matching uses the exact class, so subclasses of a listed class and null items get no
            // layout.
            it.second == item?.javaClass
        }?.first

        if (output == null)
            ServiceProvider.get(LoggingService::class.java).log(this, "LAYOUT RESOURCE ID NOT FOUND for class: ${item?.javaClass?.simpleName}")

        return output
    }

    override fun onClick(view: View, model: Any, pos: Int) {
        super.onClick(view, model, pos)
        // Model callbacks run after the base handler, and only when the model is
        // ENABLED_WITH_CLICK.
        if (model is ComponentModel && model.isEnabled == IsEnabled.ENABLED_WITH_CLICK) {
            model.onClick?.invoke(view, pos)
        }
    }

    override fun onLongClick(
        view: View,
        model: Any,
        pos: Int
    ): Boolean? {
        val superReturns = super.onLongClick(view, model, pos)

        if (model is ComponentModel && model.isEnabled == IsEnabled.ENABLED_WITH_CLICK) {
            model.onLongClick?.invoke(view, pos)
        }
        // The base result is returned unchanged by the model callback.
        return superReturns
    }
}
