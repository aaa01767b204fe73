/*
 * Renders a reaction footer row: a tappable left action with icon, title and color, a right-side
 * count, a row of small reaction icons, and an optional explainer alert. bind passes the model to
 * updateModel, which resets listeners and child views on every call so a reused view can be bound
 * to a new model. The count text is empty for counts of zero or below, printed in full below
 * 10000, and otherwise floored to thousands with a "k" suffix (12345 gives 12 and then "12k"). The
 * only state kept between calls is the last explainer alert, so it can be removed before another
 * is added.
 */
package co.galvania.android.core.componentsv2.footer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.onClick
import co.selrania.android.kotlin.setHeight
import co.selrania.android.kotlin.setWidth
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.icon.IconModel
import co.galvania.android.core.components.list.icon.IconView
import co.galvania.android.core.componentsv2.alert.AlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertView
import co.galvania.android.core.utils.SpencerNumberFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewSource

import kotlin.math.floor

/**
 * NewsReactionActionView is a view to display an action zone component
 *
 * |-------------------------------------------|
 * |   Icon + Title       Smiles list+ Count   |
 * |-------------------------------------------|
 *
 */
class NewsReactionActionView : CoreItemView<NewsReactionActionModel> {

    /**
     * Reference to the alert added by the last updateModel call, kept so the next call can remove
     * it from containerWrap.
     */
    private var explainerAlert: ListCellAlertView? = null
    /**
     * Shared by the icon and alert steps to build child views from their models.
     */
    private val componentResolver = ComponentResolver()

    // views of the inflated layout, looked up on each access
    private val containerActionLeft: LinearLayout get() = findViewById(R.id.container_action_left)
    private val txtActionLeft: NoveTextView get() = findViewById(R.id.txt_action_left)
    private val imgActionLeft: NoveImageView get() = findViewById(R.id.img_action_left)
    private val txtActionRight: NoveTextView get() = findViewById(R.id.txt_action_right)
    private val reactionsContainer: LinearLayout get() = findViewById(R.id.reactions_container)
    private val containerWrap: LinearLayout get() = findViewById(R.id.container_wrap)

    /**
     * Constructor used when creating NewsReactionActionView programmatically
     *
     * @property context: Context
     */
    constructor(context: Context) : super(context)

    /**
     * Constructor used when inflating NewsReactionActionView from code
     *
     * @property context: Context
     * @property attrs: Attributes
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Constructor used when inflating NewsReactionActionView from code
     *
     * @property context: Context
     * @property attrs: Attributes
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Constructor used when inflating NewsReactionActionView from code with defStyleAttr and defStyleRes
     *
     * @property context: Context
     * @property attrs: Attributes
     * @property defStyleAttr: Int
     * @property defStyleRes: Int
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * super.bind runs before updateModel, so the base class handles the model before the child
     * views are filled.
     */
    override fun bind(model: NewsReactionActionModel, position: Int) {
        super.bind(model, position)
        updateModel(model)
    }

    /**
     * Method to update the NewsReactionActionView model
     *
     * @property model: NewsReactionActionModel
     */
    fun updateModel(model: NewsReactionActionModel) {

        // container of the button
        visibility = View.VISIBLE

        // container action left (reaction option)
        containerActionLeft.visibility = View.VISIBLE

        // Both listeners are cleared first, so a reused view does not keep the previous model's
        // handlers when the new model leaves them null.
        containerActionLeft.setOnClickListener(null)
        containerActionLeft.setOnTouchListener(null)
        // The click block is passed the left image view as its argument.
        model.btnLeftListener?.let { eventBlock ->
            containerActionLeft.onClick { eventBlock(imgActionLeft) }
        }

        model.btnLeftTouchListener?.let { touchListener ->
            containerActionLeft.setOnTouchListener(touchListener)
        }

        txtActionLeft.text = model.btnLeftTitle
        imgActionLeft.applyStyle(model.btnLeftImg)
        txtActionLeft.setTextColor(model.btnLeftColor)

        // container action right (summary)
        txtActionRight.text =
                if (model.summaryCount <= 0) ""
                else if (model.summaryCount < 10000) SpencerNumberFormat.print(model.summaryCount)
                else SpencerNumberFormat.print(floor(model.summaryCount/1000.0)) + "k"

        reactionsContainer.removeAllViews()
        // Each reaction icon is forced to a 16dp square, converted to pixels for this context.
        val size = ScreenUtils.dp2px(context, 16f).toInt()

        // Each source becomes an IconModel. The views are built first and then added in
        // summaryImages order. An empty list leaves the container empty after the removeAllViews
        // call above.
        model.summaryImages
            .mapIndexed { index, source: ImageViewSource ->
                val iconModel = IconModel(source, 0, ScreenUtils.dp2px(context, 2f).toInt())
                // The cast expects the resolver to return an IconView for an IconModel; any other
                // type throws ClassCastException.
                val view = componentResolver.createViewFromModel(context, iconModel, reactionsContainer) as IconView
                view.apply {
                    setHeight(size)
                    setWidth(size)
                    bind(iconModel, index)
                }
            }
            .forEach(reactionsContainer::addView)

        // replace the previous explainer alert, if any
        explainerAlert?.let { containerWrap.removeView(it) }
        // With null explainerText no alert is added, so the previous one stays removed.
        model.explainerText?.let { text ->
            val alertModel = ListCellAlertModel(
                AlertModel.Factory.focus(text)
            )
            val contentSpacing = resources.getInteger(R.integer.spacing_l_raw_dp).toFloat()
            // The first and third padding arguments are spacing_l plus spacing_m. The second is
            // spacing_l alone and the last is zero.
            val startSpacing = contentSpacing + resources.getInteger(R.integer.spacing_m_raw_dp)

            alertModel.paddingModel = PaddingModel(
                startSpacing,
                contentSpacing,
                startSpacing,
                0f
            )

            val alertView = componentResolver.createViewFromModel(context, alertModel, containerWrap) as ListCellAlertView
            alertView.bind(alertModel, 0)
            explainerAlert = alertView
            // Index 0 puts the alert before the other children of containerWrap.
            containerWrap.addView(alertView, 0)
        }
    }
}
