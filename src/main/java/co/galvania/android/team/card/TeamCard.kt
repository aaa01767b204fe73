/*
 * Builds the team card shown among content cards: a dated header, up to two schedule rows taken
 * from the config's planning models, and a footer. Each row is clickable and opens the user-detail
 * route for that row's user. The footer button appears only when there are more than two planning
 * models, and it opens the team overview instead. Both navigations reuse one injected URI builder,
 * clearing it before each build. They also need the context to resolve to a core activity,
 * otherwise nothing happens. The component resolver adds the schedule row layout to the library's
 * types so that rows can be inflated.
 */
package co.galvania.android.team.card

import android.content.Context
import android.view.View
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.team.R
import co.galvania.android.team.components.TeamScheduleListItemModel
import com.obravia.android.spencer.core.data.card.ContentCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime
import org.koin.core.inject

class TeamCard : ContentCard<TeamCardConfig> {

    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    constructor() : super()
    constructor(config: TeamCardConfig) : super(CARD_TYPE, config)

    companion object {
        // Can only be set inside the class; the config constructor passes it to the superclass as
        // the card type.
        var CARD_TYPE = "card_team"
            private set
    }

    override fun createCardComponents(context: Context, model: TeamCardConfig, contentCardIndex: Int): List<ComponentModel> {
        val headerComponents = listOf(
                CardCellHeaderModelNew.withUpdatedDate(
                        ImageViewStyle(R.drawable.ico_myteam, R.color.icons),
                        DateTime(creationDate),
                        context.getString(R.string.module_team_card_title)
                )
        )
        // Only the first two planning models are considered, and any without a user is dropped.
        // For example, the entries [null-user, A, B] give a single row for A.
        val bodyComponents = model.planningModels.take(2).mapNotNull {
            it.user?.let { user ->
                TeamScheduleListItemModel(user, it.days).apply {
                    this.setOnClick { view, _ -> openUserdetail(view, user) }
                    this.setEnabled(IsEnabled.ENABLED_WITH_CLICK)
                }
            }
        }
        val footerComponents = getFooter(context, model, contentCardIndex)
        // Joins the header, the rows and the single footer in that display order.
        return listOf(headerComponents, bodyComponents, listOf(footerComponents)).flatten()
    }

    override fun provideComponentResolver(): ComponentResolver {
        return ComponentResolver(ComponentLibrary.getAllTypes() + Pair(R.layout.team_schedule_list_item_view, TeamScheduleListItemModel::class.java))
    }

    private fun getFooter(context: Context, model: TeamCardConfig, contentCardIndex: Int): ComponentModel {
        // This threshold matches the take(2) above: with three models the button appears, and with
        // two or fewer a medium spacer takes its place.
        return if (model.planningModels.size > 2) {
            val buttonText = context.getString(R.string.module_team_card_button)
            CardCellFooterModel.singleButton(buttonText) { contentCardClick(context, model, contentCardIndex) }
        } else {
            SpaceModel.Inline.M(context)
        }
    }

    internal fun openUserdetail(view: View, spencerUser: SpencerUser) {
        val uri = spencerUriBuilder
                .clear()
                .setPath("core/user_detail")
                .setParam("spencer_uuid", spencerUser.spencer_uuid)
                .build()

        val activity = view.context.asCoreActivity() ?: return
        routeManager.navigate(activity, uri)
    }

    override fun contentCardClick(context: Context, model: TeamCardConfig, contentCardIndex: Int) {
        context.asCoreActivity()?.let { coreActivity ->
            val uri = spencerUriBuilder
                    .clear()
                    .setPath("module_team/overview")
                    .build()
            routeManager.navigate(coreActivity, uri)
        }
    }
}
