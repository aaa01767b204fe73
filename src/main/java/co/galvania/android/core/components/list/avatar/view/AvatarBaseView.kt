/*
 * Picks and hosts the child view for an avatar model. bind finds the
 * ComponentLibrary.listComponents pair whose second element equals the model's runtime class,
 * inflates the layout id from its first element, and keeps it as the single child. It then passes
 * the model on when that child is an IBindableView.
 */
package co.galvania.android.core.components.list.avatar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.children
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel

class AvatarBaseView : FrameLayout, IBindableView<AvatarBaseModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: AvatarBaseModel) {
        val inflater = LayoutInflater.from(context)
        // With no matching entry nothing is inflated, and any existing child keeps its earlier
        // data.
        ComponentLibrary.listComponents.firstOrNull { it.second == model.javaClass }?.first?.let { layoutId ->
            val layout = inflater.inflate(layoutId, this, false)
            // Only replace the current child when the view type changes
            if (childCount > 0 && children.first().javaClass != layout.javaClass) {
                // This compares root view classes, not layout ids, so a child of the same class is
                // kept and rebound.
                removeAllViews()
                addView(layout)
            } else if (childCount == 0) {
                addView(layout)
            }

            (children.first() as? IBindableView<AvatarBaseModel>)?.bind(model)
        }
    }
}
