/*
 * Shows one chart node's user as a two-line avatar row with the full name as the first line and
 * the function title as the second. Each bind call stores the node, then either fills the child
 * found under twoline_view and shows the row, or hides it when the node has no user info.
 */
package co.galvania.android.orgchart.chart.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineView
import co.galvania.android.orgchart.chart.model.ChartTreeNode
import com.obravia.android.spencer.organizational_chart.R

internal class ChartManagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), IBindableView<ChartTreeNode> {

    private var mModel: ChartTreeNode? = null

    override fun bind(model: ChartTreeNode) {
        mModel = model

        // The run block handles only a null userInfo, because the let lambda ends in an assignment
        // and so yields Unit, never null.
        model.userInfo?.let { userInfo ->
            val twoLineViewModel = AvatarTwoLineModel(
                    AvatarUserModel.normal(userInfo),
                    userInfo.fullName,
                    userInfo.functionTitle,
                    null,
                    null,
                    0f
            )
            (findViewById<View>(R.id.twoline_view) as AvatarTwoLineView).bind(twoLineViewModel, 0)
            visibility = View.VISIBLE
        } ?: run {
            // INVISIBLE rather than GONE keeps the row's space in the layout, so the chart around
            // it does not shift when a node has no user.
            visibility = View.INVISIBLE
        }

    }
}
