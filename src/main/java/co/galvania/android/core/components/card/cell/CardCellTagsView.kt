/*
 * Fills the container_tags FlexboxLayout of a CardCellTagsModel cell with one TagView per tag. It
 * uses the layout id that ComponentLibrary pairs with TagModel. If no pair matches, the container
 * is not touched and keeps whatever tags it already had.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import co.selrania.android.application.util.ContextScreenUtils
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.tag.TagModel
import co.galvania.android.core.components.tag.TagView
import co.galvania.android.core.view.CoreItemView

import com.google.android.flexbox.FlexboxLayout

class CardCellTagsView : CoreItemView<CardCellTagsModel>, ContextScreenUtils{

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CardCellTagsModel, position: Int) {
        super.bind(model, position)
        val inflater = LayoutInflater.from(context)

        // Look up the layout registered for TagModel and inflate one tag view per tag
        ComponentLibrary.listComponents.firstOrNull { it.second == TagModel::class.java }?.first?.let { layoutId ->
            findViewById<FlexboxLayout>(R.id.container_tags).removeAllViews()
            // After the clear above, an empty tags list leaves the container empty; three tags
            // give three views in list order.
            model.tags.forEach { tag ->
                val subView = inflater.inflate(layoutId, this, false)
                // The inflate uses attachToRoot false and the view is added to the flexbox by
                // hand, so its root must be a TagView or the cast below throws ClassCastException.
                findViewById<FlexboxLayout>(R.id.container_tags).addView(subView)
                (subView as TagView).bind(tag, 0)
            }
        }
    }

}
