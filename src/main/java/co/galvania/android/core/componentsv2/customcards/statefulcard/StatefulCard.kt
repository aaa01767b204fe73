/*
 * Card base that tracks a component state and a style feature and turns the pair into a background
 * color resource. The constructors parse the style name and call updateStyle. setState and
 * onViewAttached call it again, so the attached view's background follows the current state. The
 * isInlined flag, fixed at construction, routes component building to the feed or the inlined
 * builder.
 */
package co.galvania.android.core.componentsv2.customcards.statefulcard

import android.content.Context
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CellCardView
import co.galvania.android.core.componentsv2.customcards.stylelablecards.DefaultStyleFeature
import co.galvania.android.core.componentsv2.customcards.stylelablecards.StyleFeature
import co.galvania.android.core.componentsv2.customcards.stylelablecards.StyleableCardInterface
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

open class StatefulCard<CardConfig> :
    SpencerTemplateCard<CardConfig>,
    StatefulCardInterface<CardConfig>,
    StyleableCardInterface<CardConfig>
{
    /**
     * StyleFeature of the card, parsed from the style name passed to the constructor.
     */
    protected var styleFeature: StyleFeature = DefaultStyleFeature.Default

    /**
     * When true, updateStyle also paints feed cards. Inlined cards are painted whether or not this
     * is set.
     */
    override var listenStyleInFeed: Boolean = false

    /**
     * Set only by the constructors. It chooses the component builder and lets backgrounds apply
     * without listenStyleInFeed.
     */
    private var isInlined: Boolean = false

    @JvmOverloads
    constructor(isInlined: Boolean = false, styleFeature: String = "default") : super () {
        this.isInlined = isInlined
        // The style is parsed before updateStyle, so the lazy backgrounds, first read there, use
        // the requested style and not the Default initializer.
        this.styleFeature = parseStyleFeature(styleFeature)
        updateStyle()
    }

    @JvmOverloads
    constructor(
        isInlined: Boolean = false,
        type: String?,
        config: CardConfig,
        @EnumSpencerCardStyle styleFeature: String = "default"
    ) : super(type, config) {
        this.isInlined = isInlined
        this.styleFeature = parseStyleFeature(styleFeature)
        updateStyle()
    }

    @JvmOverloads
    constructor(
        isInlined: Boolean = false,
        type: String?,
        config: String?,
        @EnumSpencerCardStyle styleFeature: String = "default"
    ) : super(type, config) {
        this.isInlined = isInlined
        this.styleFeature = parseStyleFeature(styleFeature)
        updateStyle()
    }

    /**
     * Resolved once, on first read, so a later styleFeature change does not affect it. For
     * example, "focus" gives card_focus_bg for NORMAL and for every state except ERROR, since
     * those states delegate here.
     */
    override val backgroundNormal: Int? by lazy {
        when (styleFeature) {
            is DefaultStyleFeature.Default -> R.color.card_normal_bg
            is DefaultStyleFeature.Focus -> R.color.card_focus_bg
            is DefaultStyleFeature.Error -> R.color.card_error_bg
            else -> R.color.card_normal_bg
        }
    }

    override val backgroundWarning: Int? by lazy { backgroundNormal }
    /**
     * Unlike the other states, ERROR always uses the error color, whatever the style feature.
     */
    override val backgroundError: Int? = R.color.card_error_bg
    override val backgroundCompleted: Int? by lazy { backgroundNormal }
    override val backgroundExpired: Int? by lazy { backgroundNormal }
    override val backgroundExternal: Int? by lazy { backgroundNormal }
    override val backgroundDone: Int? by lazy { backgroundNormal }

    /**
     * Matching is exact and case-sensitive. Null or any unknown name, such as "Focus", falls back
     * to Default.
     */
    final override fun parseStyleFeature(name: String?): StyleFeature {
        return when (name) {
            "default" -> DefaultStyleFeature.Default
            "focus" -> DefaultStyleFeature.Focus
            "error" -> DefaultStyleFeature.Error
            else -> DefaultStyleFeature.Default
        }
    }


    /**
     * Starts as NORMAL and changes only through setState. currentState exposes it read-only.
     */
    private var componentsState: ComponentStateEnum = ComponentStateEnum.NORMAL
    override val currentState: ComponentStateEnum
        get() = componentsState

    /**
     * Empty by default. An override can call setState to choose a starting state from the model.
     */
    override fun initState(model: CardConfig) {
        // Override to define an initial state
    }

    /**
     * Runs after each applied state change so the owner can rebuild the card. It does nothing
     * until assigned.
     */
    override var rebuildCallback: () -> Unit = { }

    override fun setState(newState: ComponentStateEnum, force: Boolean) {
        // Skipped when the state is unchanged and force is false, so NORMAL to NORMAL does
        // nothing. Otherwise the style is reapplied before rebuildCallback runs.
        if (newState != currentState || force) {
            componentsState = newState
            updateStyle()
            rebuildCallback.invoke()
        }
    }

    override fun onViewAttached(view: CellCardView<*>) {
        super.onViewAttached(view)
        // Reapplies the background, since earlier calls had no attached view to paint.
        updateStyle()
    }

    final override fun updateStyle() {
        // The background is only applied when styling is enabled in the feed or the card is inlined
        val color = when (currentState) {
            // Each state selects its background. For example, ERROR on a feed card with
            // listenStyleInFeed false becomes null after the filter, which leaves the current
            // background unchanged.
            ComponentStateEnum.NORMAL -> backgroundNormal
            ComponentStateEnum.WARNING -> backgroundWarning
            ComponentStateEnum.ERROR -> backgroundError
            ComponentStateEnum.COMPLETED -> backgroundCompleted
            ComponentStateEnum.EXPIRED -> backgroundExpired
            ComponentStateEnum.EXTERNAL -> backgroundExternal
            ComponentStateEnum.DONE -> backgroundDone
        }?.takeIf { listenStyleInFeed || isInlined }

        color?.let { colorRes ->
            view?.apply {
                // Skipped when no view is attached. The resource id is resolved through the view's
                // own context.
                setCardBackgroundColor(context.resources.getColor(colorRes))
            }
        }
    }

    override fun createCardComponentsFeed(
        context: Context,
        model: CardConfig,
        position: Int
    ): List<ComponentModel> {
        return emptyList()
    }

    override fun createCardComponentsInlined(
        context: Context,
        model: CardConfig,
        position: Int
    ): List<ComponentModel> {
        return emptyList()
    }

    override fun createCardComponents(
        context: Context,
        model: CardConfig,
        position: Int
    ): List<ComponentModel> {
        // Dispatches on the construction-time flag. Both builders return an empty list unless
        // overridden.
        return if (isInlined) {
            createCardComponentsInlined(context, model, position)
        } else {
            createCardComponentsFeed(context, model, position)
        }
    }
}
