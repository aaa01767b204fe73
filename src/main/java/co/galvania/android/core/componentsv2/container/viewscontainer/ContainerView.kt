package co.galvania.android.core.componentsv2.container.viewscontainer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.galvania.android.core.view.CoreItemView

/**
 * Holds all the views from {@link ContainerModel} at the same hierarchy level.
 */
class ContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoreItemView<ContainerModel>(context, attrs, defStyleAttr) {

    private val viewsList = mutableListOf<View>()

    val views: List<View>
        get() = viewsList

    /**
     * Appends to the views already held; nothing here clears them, so each bind adds the
     * children not already in this container.
     */
    override fun bind(model: ContainerModel, position: Int) {
        super.bind(model, position)
        model.itemsViews.forEach {
            if (it.parent !== this) appendView(it)
        }
    }

    /**
     * addView throws if newView already has a parent.
     */
    fun appendView(newView: View) {
        viewsList.add(newView)
        addView(newView)
    }
}
