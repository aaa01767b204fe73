/*
 * Fills a horizontal RecyclerView (R.id.avatar_container) from an AvatarSingleLineFullModel.
 * Avatars are joined with medium spacers and framed by large spacers at both ends. In scrollable
 * mode every avatar goes in at once. Otherwise filling waits until after layout, so the container
 * width decides how many fit, and an extra-count indicator replaces the overflow. Item clicks and
 * touches are passed on to this layout.
 */
package co.galvania.android.core.components.list.avatar.singleline

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.afterLayout
import co.selrania.android.kotlin.join
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.extraIndicator.AvatarExtraIndicatorModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter

class AvatarSingleLineFullView : LinearLayout, IBindableView<AvatarSingleLineFullModel> {

    /**
     * The adapter is handed this list, so bind clears and refills it in place and then calls
     * notifyDataSetChanged.
     */
    var adapterItems = arrayListOf<ComponentModel>()

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
    }

    override fun bind(model: AvatarSingleLineFullModel) {
        // Clearing first keeps items from an earlier bind out of the new adapter.
        adapterItems.clear()
        findViewById<RecyclerView>(R.id.avatar_container).adapter = MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            context,
            ComponentLibrary.listComponents,
            adapterItems
        )

        with(findViewById<RecyclerView>(R.id.avatar_container).adapter as MultiTypeBindableRecyclerViewAdapter<ComponentModel>) {
            // A click on any item becomes a click on this layout, so a listener set on the row
            // also fires for taps on avatars.
            itemClickListener = { _, _ ->
                callOnClick()
            }
        }

        findViewById<RecyclerView>(R.id.avatar_container).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        findViewById<RecyclerView>(R.id.avatar_container).setOnTouchListener { _, event ->

            this.onTouchEvent(event)

            // Returning false lets the RecyclerView still handle the event after this view has
            // seen it.
            return@setOnTouchListener false
        }

        adapterItems.add(SpaceModel.Stacked.L(context))

        if (model.isScrollable) {
            with(model.avatars) {
                adapterItems.addAll(
                    mapNotNull {
                        it.avatar
                    }.join(SpaceModel.Stacked.M(context))
                )
            }

            adapterItems.add(SpaceModel.Stacked.L(context))

            (findViewById<RecyclerView>(R.id.avatar_container).adapter as MultiTypeBindableRecyclerViewAdapter<ComponentModel>).notifyDataSetChanged()
        } else {
            // The container width is only known after layout, so the visible count is computed
            // there.
            afterLayout {
                // Number of avatars that fit in the container's width
                val maxVisible = ((ScreenUtils.px2dp(context, findViewById<RecyclerView>(R.id.avatar_container).width) - 24) / 48).toInt()

                val shownAvatars = model.avatars.mapNotNull { it.avatar }

                // For a 360dp-wide container, maxVisible is (360 - 24) / 48 = 7. With 10 avatars,
                // this branch shows 6 and an indicator of 10 - 6 = 4.
                if (shownAvatars.size > maxVisible) {
                    // Show one avatar less and an indicator with the remaining count
                    adapterItems.addAll(
                        shownAvatars.subList(0, maxVisible - 1).
                            join(SpaceModel.Stacked.M(context)))
                    adapterItems.add(SpaceModel.Stacked.M(context))
                    adapterItems.add(createTeamIndicator(shownAvatars.size - (maxVisible - 1)))
                } else {
                    // Every non-null avatar fits, so all are shown with no indicator.
                    adapterItems.addAll(
                        model.avatars.mapNotNull { it.avatar }.join(SpaceModel.Stacked.M(context))
                    )
                }

                // The closing large spacer mirrors the leading one added before the branch.
                adapterItems.add(SpaceModel.Stacked.L(context))

                (findViewById<RecyclerView>(R.id.avatar_container).adapter as MultiTypeBindableRecyclerViewAdapter<ComponentModel>).notifyDataSetChanged()
            }
        }

    }

    /**
     * The indicator model carries only the number of avatars left out of the row.
     */
    private fun createTeamIndicator(extraAvatarCount: Int) =
        AvatarExtraIndicatorModel(
            extraCount = extraAvatarCount
        )
}
