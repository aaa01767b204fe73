/*
 * Builds a survey card whose header, body and footer change with the card state (normal, external,
 * completed, expired), in either a feed layout or an inline layout. The survey and its answers
 * come from the paired config. createCardComponents stores them for later use by the click handler
 * and the state setup. When the view attaches, tapping the card opens the survey, and the state is
 * moved to completed or expired based on the answers and the expiry date. Opening a survey sends a
 * tracking event if the survey was linked from news. It then routes to an in-app website for link
 * surveys or to the survey detail screen for form surveys.
 */
package co.galvania.android.survey.cards

import android.content.Context
import android.net.Uri
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.components.card.cell.CellCardView
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.componentsv2.customcards.statefulcard.ComponentStateEnum.COMPLETED
import co.galvania.android.core.componentsv2.customcards.statefulcard.ComponentStateEnum.EXPIRED
import co.galvania.android.core.componentsv2.customcards.statefulcard.ComponentStateEnum.EXTERNAL
import co.galvania.android.core.componentsv2.customcards.statefulcard.ComponentStateEnum.NORMAL
import co.galvania.android.core.componentsv2.customcards.statefulcard.StatefulCard
import co.galvania.android.core.componentsv2.customcards.statefulcard.StatefulComponent
import co.galvania.android.core.componentsv2.customcards.stylelablecards.DefaultStyleFeature
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.measurements.EventHubManager
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.survey.R
import co.galvania.android.survey.api.models.EnumSurveyType
import co.galvania.android.survey.api.models.SurveyData
import co.galvania.android.survey.api.models.SurveyPairedModel
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.joda.time.DateTime
import org.koin.core.inject

/**
 * Card bound to a SurveyCardPairedConfig, drawn through the StatefulCard state machinery.
 */
class SurveyCard : StatefulCard<SurveyCardPairedConfig> {

    companion object {
        /**
         * Card type identifier passed to the base class by the two config-taking constructors.
         */
        const val CARD_TYPE = "FORMS_SURVEY_CARD"
    }

    private val spencerUriBuilder by inject<SpencerUriBuilder>()
    private val routeManager by inject<RouteManager>()
    private val eventHubManager by inject<EventHubManager>()
    /**
     * Only the external state can differ from the normal background: the Focus style gets the
     * focus colour, every other style the normal one.
     */
    override val backgroundExternal: Int?
    override val backgroundCompleted: Int?
    override val backgroundExpired: Int?

    private var surveyPairedModel: SurveyPairedModel? = null

    /**
     * Here styleFeature is the base property, since this constructor takes no parameter of that
     * name.
     */
    @JvmOverloads
    constructor(isInlined: Boolean = false) : super(isInlined) {
        backgroundExternal = when (styleFeature) {
            is DefaultStyleFeature.Default -> R.color.card_normal_bg
            is DefaultStyleFeature.Focus -> R.color.card_focus_bg
            is DefaultStyleFeature.Error -> R.color.card_normal_bg
            else -> R.color.card_normal_bg
        }
        // Completed and expired cards reuse whatever normal background the base class provides.
        backgroundCompleted = backgroundNormal
        backgroundExpired = backgroundNormal
    }

    @JvmOverloads
    constructor(config: String, isInlined: Boolean = false, styleFeature: String = "default") : super(isInlined, CARD_TYPE, config, styleFeature) {
        // this.styleFeature is needed: the unqualified name would be the String parameter, which
        // can never match the DefaultStyleFeature cases.
        backgroundExternal = when (this.styleFeature) {
            is DefaultStyleFeature.Default -> R.color.card_normal_bg
            is DefaultStyleFeature.Focus -> R.color.card_focus_bg
            is DefaultStyleFeature.Error -> R.color.card_normal_bg
            else -> R.color.card_normal_bg
        }
        backgroundCompleted = backgroundNormal
        backgroundExpired = backgroundNormal
    }

    @JvmOverloads
    constructor(pairedConfig: SurveyCardPairedConfig, isInlined: Boolean = false, styleFeature: String = "default") : super(isInlined, CARD_TYPE, pairedConfig, styleFeature) {
        backgroundExternal = when (this.styleFeature) {
            is DefaultStyleFeature.Default -> R.color.card_normal_bg
            is DefaultStyleFeature.Focus -> R.color.card_focus_bg
            is DefaultStyleFeature.Error -> R.color.card_normal_bg
            else -> R.color.card_normal_bg
        }
        backgroundCompleted = backgroundNormal
        backgroundExpired = backgroundNormal

        // Only this constructor sets creationDate, from publishedAt parsed by Joda. A missing date
        // leaves the base default, and a malformed one throws during construction.
        pairedConfig.surveyPairedModel?.survey?.publishedAt?.let {
            creationDate = DateTime.parse(it).millis
        }
    }

    /**
     * The model is kept in a field because openSurvey and initializeState read that field rather
     * than the config. Without it, a tap does nothing and the state is never updated.
     */
    override fun createCardComponents(context: Context, model: SurveyCardPairedConfig, position: Int): List<ComponentModel> {
        surveyPairedModel = model.surveyPairedModel
        return super.createCardComponents(context, model, position)
    }

    /**
     * mapNotNull drops the header when there is no survey and the body when there is no
     * description, so the list can be just the footer.
     */
    override fun createCardComponentsFeed(context: Context, model: SurveyCardPairedConfig, position: Int): List<ComponentModel> = listOf(
        model.surveyPairedModel?.survey?.let { createHeader(it) },
        createBody(model.surveyPairedModel?.survey),
        createFooter(context)
    ).mapNotNull { it }

    /**
     * The inline layout has the same shape as the feed layout but shows a state label instead of a
     * date. It also defines an EXTERNAL variant.
     */
    override fun createCardComponentsInlined(context: Context, model: SurveyCardPairedConfig, position: Int): List<ComponentModel> = listOf(
        model.surveyPairedModel?.survey?.let { createHeaderInlined(context, it) },
        createBody(model.surveyPairedModel?.survey),
        createFooterInline(context)
    ).mapNotNull { it }

    /**
     * All three variants share the title and date and differ only in icon: survey icon, check or
     * recent. This map has no EXTERNAL entry.
     */
    private fun createHeader(survey: SurveyData): ComponentModel? {
        return StatefulComponent(
            hashMapOf(
                NORMAL to CardCellHeaderModelNew.withUpdatedDate(
                    moduleIcon = getIconTitle(),
                    updatedDate = getLastUpdateTime(survey),
                    title = survey.title
                ),
                COMPLETED to CardCellHeaderModelNew.withUpdatedDate(
                    moduleIcon = ImageViewStyle(R.drawable.ico_check, R.color.icons),
                    updatedDate = getLastUpdateTime(survey),
                    title = survey.title
                ),
                EXPIRED to CardCellHeaderModelNew.withUpdatedDate(
                    moduleIcon = ImageViewStyle(R.drawable.ico_recent, R.color.icons),
                    updatedDate = getLastUpdateTime(survey),
                    title = survey.title
                )
            ), currentState
        ).getComponent()
    }

    /**
     * The label comes from string resources resolved with this context. EXTERNAL reuses the check
     * icon with the external-type label.
     */
    private fun createHeaderInlined(context: Context, survey: SurveyData): ComponentModel? {
        return StatefulComponent(
            hashMapOf(
                NORMAL to CardCellHeaderModelNew.withStateString(
                    moduleIcon = getIconTitle(),
                    stateString = context.getString(R.string.module_surveys_type_internal),
                    title = survey.title
                ),
                EXTERNAL to CardCellHeaderModelNew.withStateString(
                    moduleIcon = ImageViewStyle(R.drawable.ico_check, R.color.icons),
                    stateString = context.getString(R.string.module_surveys_type_external),
                    title = survey.title
                ),
                COMPLETED to CardCellHeaderModelNew.withStateString(
                    moduleIcon = ImageViewStyle(R.drawable.ico_check, R.color.icons),
                    stateString = context.getString(R.string.module_surveys_status_completed),
                    title = survey.title
                ),
                EXPIRED to CardCellHeaderModelNew.withStateString(
                    moduleIcon = ImageViewStyle(R.drawable.ico_recent, R.color.icons),
                    stateString = context.getString(R.string.module_surveys_status_expired),
                    title = survey.title
                )
            ), currentState
        ).getComponent()
    }

    /**
     * State is recomputed on every attach from the stored model. It only ever moves to COMPLETED
     * or EXPIRED, never back to NORMAL.
     */
    override fun onViewAttached(view: CellCardView<*>) {
        super.onViewAttached(view)
        view.setOnClickListener { v -> openSurvey(v.context) }
        initializeState(surveyPairedModel)
    }

    private fun getIconTitle(): ImageViewStyle = ImageViewStyle(R.drawable.ico_surveys, R.color.white_ripple_highlight)

    /**
     * With no publishedAt the header shows the current time. For example, an undated survey
     * rendered at 09:30 shows 09:30.
     */
    private fun getLastUpdateTime(survey: SurveyData) = survey.publishedAt?.let {
        DateTime.parse(it)
    } ?: DateTime.now()

    /**
     * Yields null for a missing survey or description; the callers drop it.
     */
    private fun createBody(survey: SurveyData?): ComponentModel? = survey?.description?.let {
        CardCellTextModel(it)
    }

    /**
     * An expired feed card loses its button and gets medium spacing instead. Both buttons open the
     * survey with the context captured at build time.
     */
    private fun createFooter(context: Context): ComponentModel? {
        return StatefulComponent(
            hashMapOf(
                NORMAL to CardCellFooterModel.singleButton(context.getString(R.string.module_surveys_card_new_survey_action)) { openSurvey(context) },
                COMPLETED to CardCellFooterModel.singleButton(context.getString(R.string.module_surveys_card_read_survey_action)) { openSurvey(context) },
                EXPIRED to SpaceModel.Inline.M(context)
            ), currentState
        ).getComponent()
    }

    /**
     * Inline cards use extra-small spacing when expired. EXTERNAL shares the NORMAL button label.
     */
    private fun createFooterInline(context: Context): ComponentModel? {
        return StatefulComponent(
            hashMapOf(
                NORMAL to CardCellFooterModel.singleButton(context.getString(R.string.module_surveys_card_new_survey_action)) { openSurvey(context) },
                EXTERNAL to CardCellFooterModel.singleButton(context.getString(R.string.module_surveys_card_new_survey_action)) { openSurvey(context) },
                COMPLETED to CardCellFooterModel.singleButton(context.getString(R.string.module_surveys_card_read_survey_action)) { openSurvey(context) },
                EXPIRED to SpaceModel.Inline.XS(context)
            ), currentState
        ).getComponent()
    }

    /**
     * If no model has been stored yet, nothing is tracked or opened.
     */
    private fun openSurvey(context: Context) {
        surveyPairedModel?.let {
            // Opening a survey linked from a news item is tracked on that publication
            if (it.newsId != null) {
                // The event is sent only when both a news id and a survey are present.
                it.survey?.let { survey ->
                    eventHubManager.sendEvent(
                        context,
                        "news",
                        "linked_content_show",
                        mapOf(
                            "publication_id" to it.newsId,
                            "linked_content_type" to "survey",
                            "linked_content_id" to survey.id
                        )
                    )
                }
            }
            // The type is stringified and uppercased before comparing with each EnumSurveyType
            // arg. A null survey or type becomes "NULL" here. A type matching neither branch does
            // nothing beyond the tracking event.
            when (it.survey?.type.toString().toUpperCase()) {
                EnumSurveyType.LINK.arg -> {
                    // A link survey without remoteUrl opens nothing. The URL is encoded with
                    // Uri.encode so it survives as a single query parameter. clear() drops any
                    // path and params left on this builder instance from an earlier tap.
                    it.survey?.remoteUrl?.let { remoteUrl ->
                        routeManager.navigate(
                            context.asCoreActivity(), spencerUriBuilder
                                .clear()
                                .setPath("core/website")
                                .setParam("url", Uri.encode(remoteUrl))
                                .build()
                        )
                    }
                }

                // The id is stringified, so a missing survey sends "null" as the id.
                EnumSurveyType.FORM.arg -> {
                    routeManager.navigate(
                        context.asCoreActivity(), spencerUriBuilder
                            .clear()
                            .setPath("module_surveys/detail")
                            .setParam("id", it.survey?.id.toString())
                            .build()
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. With no model, no answers and no expiry
     * date, the state is left untouched.
     */
    private fun initializeState(surveyPairedModel: SurveyPairedModel?) {
        if (surveyPairedModel?.surveyAnswers?.answers?.isNotEmpty() == true) {
            // Any non-empty answer list counts as completed. A null or empty list changes nothing.
            setState(COMPLETED)
        }
        surveyPairedModel?.let {
            surveyPairedModel.survey?.let { surveyData ->
                surveyData.expiryDate?.let { expiryDate ->
                    if (DateTime.now().compareTo(DateTime.parse(expiryDate)) > 0) {
                        // The expiry check runs after the answers check, so an answered survey
                        // past its expiry ends up EXPIRED. compareTo > 0 means now is strictly
                        // after expiry: with expiry at 10:00, now at 10:01 expires the card, but
                        // exactly 10:00 does not.
                        setState(EXPIRED)
                    }
                }
            }
        }
    }
}
