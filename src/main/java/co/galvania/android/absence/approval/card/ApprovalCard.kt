/*
 * Turns an ApprovalCardConfig into the components of a content card about pending absence
 * approvals and sends a tap on the card to a detail or overview screen. The layout, the title
 * string key and the tap target all depend on whether the config holds exactly one approval. Title
 * strings are looked up by name using a translation prefix taken from the absence type group. The
 * injected spencerUriBuilder is shared state: a click clears it, adds the state and group
 * parameters, then the path and its parameters, and finally builds the URI for routeManager.
 */
package co.galvania.android.absence.approval.card

import android.content.Context
import co.selrania.android.kotlin.getString
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.approval.AbsenceApprovalProvider
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModel
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.singleline.AvatarSingleLineFullModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.data.card.ContentCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.core.inject

class ApprovalCard : ContentCard<ApprovalCardConfig> {

    /**
     * These dependencies are resolved lazily through Koin on first use, not when the card is
     * constructed.
     */
    private val absenceProvider by inject<AbsenceProviderV2>()
    private val absenceApprovalProvider by inject<AbsenceApprovalProvider>()
    private val absenceTypeProvider by inject<AbsenceTypeProvider>()

    private val spencerUriBuilder by inject<SpencerUriBuilder>()

    private val routeManager by inject<RouteManager>()

    companion object {
        // Passed to the super constructor, together with the config, by the one-argument
        // constructor.
        const val CARD_TYPE = "card_absence_approval"
    }

    constructor() : super()

    constructor(config: ApprovalCardConfig) : super(CARD_TYPE, config)

    override fun createCardComponents(
        context: Context,
        model: ApprovalCardConfig,
        position: Int
    ): List<ComponentModel> {
        // orEmpty turns a missing prefix into an empty one, so the string lookups below never
        // receive a null prefix.
        val translationPrefix = absenceTypeProvider.findTranslationPrefixFromType(model.absenceTypeGroup).orEmpty()
        // Only a size of exactly 1 takes the single layout; 0 and 2 or more both take the multiple
        // layout, so an empty list gives a header titled "0 …" above an empty avatar list.
        return when (model.absenceApprovals.size) {
            1 -> createSingleRequestComponents(context, model, translationPrefix)
            else -> createMultipleRequestComponents(context, model, translationPrefix)
        }
    }

    private fun createSingleRequestComponents(
        context: Context, model: ApprovalCardConfig,
        translationPrefix: String
    ) = listOfNotNull(
        CardCellHeaderModel(
            title = resolveTitle(context, model, translationPrefix),
            titleIcon = resolveIcon(model)
        ),
        model.absenceApprovals.first().run {
            AvatarTwoLineModel(
                avatar = AvatarUserModel.normal(requester),
                title = requester.fullName,
                subTitle = absenceApprovalProvider.formatPeriodString(
                    context,
                    absencePeriod
                ),
                iconRightStyle = null
            )
        },
        SpaceModel.Inline.M(context),
    )

    private fun createMultipleRequestComponents(
        context: Context, model: ApprovalCardConfig,
        translationPrefix: String,
    ) = listOfNotNull(
        CardCellHeaderModel(
            title = resolveTitle(context, model, translationPrefix),
            titleIcon = resolveIcon(model)
        ),
        AvatarSingleLineFullModel(
            model.absenceApprovals.distinctBy { it.requester.fullName }
                .map { absences ->
                    absences.run {
                        AvatarTwoLineModel(
                            avatar = AvatarUserModel.normal(requester),
                            title = requester.fullName,
                            subTitle = absenceProvider.formatPeriodRange(absencePeriod),
                            iconRightStyle = null
                        )
                    }
                },
            isScrollable = false
        ),
        SpaceModel.Inline.L(context),
    )

    private fun resolveTitle(
        context: Context,
        model: ApprovalCardConfig,
        translationPrefix: String,
    ) = when (model.absenceApprovals.size == 1) {
        true -> resolveSingleTitle(context, model, translationPrefix)
        else -> resolveMultipleTitle(context, model, translationPrefix)
    }

    private fun resolveSingleTitle(
        context: Context, model: ApprovalCardConfig,
        translationPrefix: String
    ) =
        when (model.absenceState) {
            ApprovalType.ABSENCE_PERIOD_REQUEST -> {
                // The count is still prepended, so a single request reads "1 " followed by the
                // singular approval string.
                model.absenceApprovals.size.toString() + " " +
                        context.getString("${translationPrefix}_approve_card_approval_title")
            }
            ApprovalType.ABSENCE_PERIOD_CANCELLATION -> {
                model.absenceApprovals.size.toString() + " " +
                        context.getString(
                            "${translationPrefix}_approve_card_cancellation_title"
                        )
            }
            else -> ""
        }

    private fun resolveMultipleTitle(
        context: Context, model: ApprovalCardConfig,
        translationPrefix: String
    ) =
        when (model.absenceState) {
            ApprovalType.ABSENCE_PERIOD_REQUEST -> {
                model.absenceApprovals.size.toString() + " " +
                        context.getString(
                            "${translationPrefix}_approve_card_approvals_title"
                        )
            }
            ApprovalType.ABSENCE_PERIOD_CANCELLATION -> {
                model.absenceApprovals.size.toString() + " " +
                        context.getString(
                            "${translationPrefix}_approve_card_cancellations_title"
                        )
            }
            else -> ""
        }

    private fun resolveIcon(model: ApprovalCardConfig) =
        absenceTypeProvider.findGroupTypeDrawable(model.absenceTypeGroup)?.run {
            ImageViewStyle(imageResourceId = this, colorResourceId = R.color.icons)
        }

    /**
     * Valid only with at least one approval; it is called only when there is exactly one, so the
     * id and name always come from that approval.
     */
    private fun setPathToDetail(parsedConfig: ApprovalCardConfig) {
        spencerUriBuilder.setPath("module_absences/detail_approval")
            .setParam("request_id", parsedConfig.absenceApprovals.first().id)
            .setParam(
                "requester_name",
                parsedConfig.absenceApprovals.first().requester.fullName
            )
    }

    /**
     * The overview receives the group's translation prefix, so that screen can build the same kind
     * of string keys.
     */
    private fun setPathToOverview(id: String) {
        spencerUriBuilder.setPath("module_absences/overview_approval")
            .setParam(
                "translation_prefix",
                absenceTypeProvider.findTranslationPrefixFromType(id)
            )
    }

    override fun contentCardClick(
        context: Context, model: ApprovalCardConfig, position: Int,
    ) {
        // If the context cannot be turned into a core activity, the tap does nothing.
        context.asCoreActivity()?.let { activity ->
            spencerUriBuilder.clear()
            val group =
                absenceTypeProvider.types.find { absenceTypeModel ->
                    absenceTypeModel.id == model.absenceTypeGroup
                } ?: return
            spencerUriBuilder
                .setParam("absence_state", model.absenceState.toApiValue())
                .setParam("absence_group_id", model.absenceTypeGroup)

            when {
                // The same exactly-one rule as the layout: a single approval opens its detail
                // screen, anything else opens the group overview.
                model.absenceApprovals.size == 1 -> setPathToDetail(
                    model
                )
                else -> setPathToOverview(group.id)
            }
            routeManager.navigate(activity, spencerUriBuilder.build())
        }
    }
}
