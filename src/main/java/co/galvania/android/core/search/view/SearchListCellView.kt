/*
 * Renders a SearchListCell as a row. bind sets the title, subtitle and avatar, then rebuilds the
 * action area. Each button becomes an icon view that the component resolver creates and that is
 * bound with its index. The icon is added to the action container after its click handler, if any,
 * is attached.
 */
package co.galvania.android.core.search.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.components.list.icon.IconModel
import co.galvania.android.core.components.list.icon.IconView
import co.galvania.android.core.view.CoreItemView

class SearchListCellView : CoreItemView<SearchListCell> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private val componentResolver = ComponentResolver()

    override fun bind(model: SearchListCell, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        // A null subtitle is passed as empty text with the GONE on-empty behaviour.
        findViewById<NoveTextView>(R.id.txt_subtitle).setText(model.subtitle ?: "", NoveTextView.BehaviorOnEmpty.GONE)

        findViewById<AvatarBaseView>(R.id.avatar_base_view).bind(model.avatarModel)

        // Clearing first stops a rebound view from keeping the previous model's icons.
        findViewById<LinearLayout>(R.id.lin_actions).removeAllViewsInLayout()
        model.buttons.mapIndexed { index, pair ->
            val iconModel = IconModel(pair.first, ScreenUtils.dp2px(context, 3f).toInt(), ScreenUtils.dp2px(context, 8f).toInt())
            componentResolver.createViewFromModel(context, iconModel, findViewById<LinearLayout>(R.id.lin_actions)).let {
                // This cast throws if the resolver returns anything but an IconView for an
                // IconModel.
                val iconView = it as IconView
                iconView.bind(iconModel, index)
                Pair(iconView, pair.second)
            }
        }.forEach { button ->
            button.second?.let { action -> button.first.onClick { action(button.first) } }
            findViewById<LinearLayout>(R.id.lin_actions).addView(button.first)
        }
    }
}
