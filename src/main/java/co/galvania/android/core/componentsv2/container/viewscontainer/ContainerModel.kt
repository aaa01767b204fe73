package co.galvania.android.core.componentsv2.container.viewscontainer

import android.view.View
import co.galvania.android.core.components.ComponentModel

/**
 * Represents a model that contains list of views that should
 * be added to {@link ContainerView}
 */
data class ContainerModel(
    val itemsViews: List<View>
) : ComponentModel()
