/*
 * Lays out a model's views at the end edge, side by side when they fit the measured width and
 * stacked when they do not. bind clears the current children and makes the choice inside an
 * afterLayout block that reads measuredWidth. fitsHorizontally measures each child with no width
 * limit and compares the total with that width. In the horizontal case a space view is inflated
 * and passed with the children to join before all of them are added.
 */
package co.galvania.android.core.components.list.footers.actionlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.join
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.divider.SpaceView

class FooterActionLayout : LinearLayout, IBindableView<FooterActionLayoutModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * lazy creates the inflater once, from this view's context, the first time it is used.
     */
    val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun bind(model: FooterActionLayoutModel){
        // Unlike removeAllViews, this removes the children without asking for a new layout pass.
        removeAllViewsInLayout()
        gravity = Gravity.END

        afterLayout {
            var children = model.children
            // For example, with a width of 600 px, children of 250 and 300 px give 550, so they
            // fit and are laid out horizontally. Two children of 300 px give 600, which is not
            // less than 600, so they are stacked. The spacer's width is not counted in the sum.
            if(fitsHorizontally(measuredWidth, model.children)) {
                orientation = HORIZONTAL;
                // attachToRoot is false, so the spacer is returned unattached and is added only
                // through the loop below.
                val spaceView = layoutInflater.inflate(R.layout.component_space, this, false) as SpaceView
                spaceView.bind(SpaceModel.Stacked.M(context), 0)
                children = join(model.children, spaceView)
            } else {
                orientation = VERTICAL;
            }

            children.forEach {
                addView(it)
            }
        }
    }

    /**
     * @return true if the given views fit next to each other within [containerWidth], false otherwise.
     */
    internal fun fitsHorizontally(containerWidth: Int, views: List<View>): Boolean {
        // UNSPECIFIED with size 0 lets each child report the width it wants, with no limit.
        views.forEach {
            it.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        }

        // The comparison is strict. An empty list sums to 0, so it fits whenever containerWidth is
        // positive.
        return (views.map {
            it.measuredWidth
        }.sum() < containerWidth)
    }
}
