/*
 * Shows a team as one row of at most five avatar slots inside lin_container, which is looked up
 * once XML inflation finishes. Each bind call rebuilds the row. It fills a fresh slot array with
 * user avatars for the first members and, when there are too many, a "+N" text avatar in the last
 * slot, then adds the filled slots in order. Every avatar, the indicator and the down arrow report
 * a member uuid to the click callback. The indicator and the arrow report the first member's uuid.
 */
package co.galvania.android.orgchart.chart.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.ui.util.setSupportTextAppearance
import co.galvania.android.core.components.list.avatar.model.AvatarTextModel
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.view.AvatarTextView
import co.galvania.android.core.components.list.avatar.view.AvatarUserView
import co.galvania.android.orgchart.chart.model.ChartTreeNode
import com.obravia.android.spencer.organizational_chart.R

internal class ChartTeamView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * When a team is larger than this, only four users are shown and the fifth slot holds the
         * "+N" indicator.
         */
        const val MAX_CHILD_COUNT = 5
    }

    private var mLinContainer: LinearLayout? = null
    /**
     * A new array is made on each bind, and any slot left null marks the end of the row.
     */
    private lateinit var mChildViews: Array<View?>

    /**
     * Maps each shown member's userUrl to its view. The map is never cleared, so entries from
     * earlier binds stay, and a repeated URL keeps only the latest view.
     */
    private val viewNodeMap = mutableMapOf<String, View>()

    private fun initViews() {
        mLinContainer = findViewById<View>(R.id.lin_container) as LinearLayout
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    fun bind(model: List<ChartTreeNode>, onTeamMemberClicked: (String) -> Unit) {
        mChildViews = arrayOfNulls(MAX_CHILD_COUNT)

        // With 8 members, childCount becomes 4 and slot 4 shows "+4". With exactly 5 members, all
        // five are shown and there is no indicator.
        var childCount = model.size
        if (childCount > MAX_CHILD_COUNT) {
            childCount = MAX_CHILD_COUNT - 1
            mChildViews[childCount] = createTeamIndicator(model.size - childCount)
            mChildViews[childCount]!!.setOnClickListener { model[0].userInfo?.spencer_uuid?.let { onTeamMemberClicked(it) } }
        }

        mLinContainer?.removeAllViewsInLayout()
        for (i in 0 until (childCount)) {

            // Passing the container as parent without attaching gives the view
            // LinearLayout.LayoutParams, which the margin casts below depend on.
            val userView = LayoutInflater.from(context).inflate(R.layout.component_avatar_user_view, mLinContainer, false) as AvatarUserView
            mChildViews[i] = userView

            (mChildViews[i]!!.layoutParams as LinearLayout.LayoutParams).leftMargin = ScreenUtils.dp2px(context, 3f).toInt()
            (mChildViews[i]!!.layoutParams as LinearLayout.LayoutParams).rightMargin = ScreenUtils.dp2px(context, 3f).toInt()

            mChildViews[i]!!.findViewById<TextView>(R.id.txt_avatar).setSupportTextAppearance(R.style.avatar_normal)
            mChildViews[i]!!.findViewById<TextView>(R.id.txt_avatar).setBackgroundColor(context.getSupportColor(R.color.avatar_normal_bg))

            val userUrl = model[i].userUrl
            viewNodeMap.put(userUrl, mChildViews[i]!!)

            refreshUserInfo(mChildViews[i]!!, model[i])
            // The loop variable i is fixed for each iteration, so every listener reports its own
            // member. A member without userInfo or uuid makes the click do nothing.
            mChildViews[i]!!.setOnClickListener { model[i].userInfo?.spencer_uuid?.let { onTeamMemberClicked(it) } }
        }

        // child views are filled from the start, so the first empty slot ends the list
        for (view in mChildViews) {
            if (view == null) {
                break
            }
            mLinContainer?.addView(view)
        }

        findViewById<ImageView>(R.id.img_arrow_down).setOnClickListener { model[0].userInfo?.spencer_uuid?.let { onTeamMemberClicked(it) } }
        // Logs the full team size, not the number of avatars shown.
        ServiceProvider.get(LoggingService::class.java).log(this, "Team consists of: ${model.size}")

    }

    /**
     * Builds the highlighted "+extraTeamCount" avatar. Margins are set only when the inflated view
     * received LinearLayout.LayoutParams.
     */
    private fun createTeamIndicator(extraTeamCount: Int): View {
        return (LayoutInflater.from(context).inflate(R.layout.component_avatar_text_view, mLinContainer, false) as AvatarTextView).apply {
            val params = layoutParams as? LinearLayout.LayoutParams
            params?.leftMargin = ScreenUtils.dp2px(context, 3f).toInt()
            params?.rightMargin = ScreenUtils.dp2px(context, 3f).toInt()

            bind(AvatarTextModel.highlight("+$extraTeamCount"))
        }
    }

    /**
     * Find the view associated with the given data model
     *
     * @return view or null
     */
    private fun findViewForModel(node: ChartTreeNode): AvatarUserView? {
        // Returns null when nothing has been bound yet or when no view was recorded for the node's
        // userUrl.
        return when {
            // abort
            viewNodeMap.isEmpty() -> null
            // found child view with given node
            else -> viewNodeMap[node.userUrl] as AvatarUserView?
        }
    }

    /**
     * Binds the avatar only when the view is an AvatarUserView and the node has user info.
     * Otherwise the view keeps its inflated state.
     */
    private fun refreshUserInfo(it: View, node: ChartTreeNode) {
        val accountModel = node.userInfo

        if (it is AvatarUserView && accountModel != null) {
            it.bind(AvatarUserModel.normal(accountModel))
        }
    }

}
