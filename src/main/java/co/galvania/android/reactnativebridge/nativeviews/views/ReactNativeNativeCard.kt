/*
 * Shows native survey cards stacked in a vertical LinearLayout as the React Native component
 * RNTSurveysCardsList. Setting the surveys prop turns each survey map into a card, then inflates,
 * binds and adds a card cell for it. Once a card is laid out, its height is added to a running
 * total and the screen width is recorded. A Yoga measure function reports these sizes, and
 * updateReactView dirties the shadow node so React lays the component out again. The sizes, the
 * view and the shadow node are manager fields, so they follow the most recently created view and
 * shadow node.
 */
package co.galvania.android.reactnativebridge.nativeviews.views

import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.spencer.core.R
import co.galvania.android.core.componentsv2.customcards.stylelablecards.DefaultStyleFeature
import co.galvania.android.core.componentsv2.shared.SharedComponentsManager
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.reactnativebridge.RNHostKeeper

import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.card.view.SpencerCardView
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.views.text.ReactTextShadowNode
import com.facebook.yoga.YogaMeasureFunction
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.facebook.yoga.YogaNode

class ReactNativeNativeCard(
): BaseViewManager<LinearLayout, LayoutShadowNode>() {

    private object CardTypesCompanion {
        const val PROP_RN_SET_SURVEYS = "surveys"
        private const val KEY_SURVEY = "survey"
        private const val KEY_ANSWERS_RESPONSE_REACT_NATIVE = "answers_response"
        private const val KEY_ANSWERS_RESPONSE_NATIVE = "survey_answers"

        /**
         * Wraps the whole map under survey and copies a non-null answers_response to
         * survey_answers, e.g. {id=7, answers_response=[a]} becomes {survey={...},
         * survey_answers=[a]}.
         */
        fun normalizeDataForSurvey(data: Map<String, Any?>) = hashMapOf<String, Any>(
            KEY_SURVEY to data
        ).also { map ->
            data[KEY_ANSWERS_RESPONSE_REACT_NATIVE]?.let { map[KEY_ANSWERS_RESPONSE_NATIVE] = it }
        }
    }

    /**
     * Each new shadow node becomes the one updateReactView marks dirty.
     */
    override fun createShadowNodeInstance(): ReactTextShadowNode = ReactTextShadowNode().also { node ->
        node.setMeasureFunction(measureFunction)
        shadowView = node
    }

    /**
     * Ignores the size Yoga offers and reports the sizes gathered by calculateHeight.
     */
    private val measureFunction = object : YogaMeasureFunction {
        override fun measure(
            node: YogaNode?,
            width: Float,
            widthMode: YogaMeasureMode?,
            height: Float,
            heightMode: YogaMeasureMode?
        ): Long {
            // Screen width less padding on both sides, e.g. 1080 − 2×32 = 1016, or 0 before any
            // card has been measured.
            val widthResultReal = if (cardWidth != 0) {
                cardWidth - (VIEW_PADDING * 2)
            }
            else 0
            // Until a card height has been summed, 1600 is reported.
            val heightResultReal = if (cardHeight != 0) {
                cardHeight
            }
            else 1600

            return YogaMeasureOutput.make(widthResultReal, heightResultReal)
        }
    }

    override fun getShadowNodeClass(): Class<out LayoutShadowNode> = LayoutShadowNode::class.java

    override fun createViewInstance(reactContext: ThemedReactContext): LinearLayout = LinearLayout(reactContext).also { llView ->
        llView.orientation = LinearLayout.VERTICAL
        cardHeight = 0
        cardWidth = 0
        nativeView = llView
        // Only horizontal padding is set, and the measure function subtracts it twice.
        llView.setPadding(VIEW_PADDING, 0, VIEW_PADDING, 0)
    }

    private var shadowView: ReactTextShadowNode? = null

    private var cardHeight : Int = 0
    private var cardWidth : Int = 0
    private var nativeView: LinearLayout? = null

    @ReactProp(name = CardTypesCompanion.PROP_RN_SET_SURVEYS)
    fun setSurveys(view: LinearLayout, surveys: ReadableArray) {
        // Cards of an earlier list are removed, and sizes restart at zero before they are added up
        // again for this survey list.
        view.removeAllViews()
        cardHeight = 0
        cardWidth = 0
        (surveys.toArrayList().mapNotNull { it as? Map<String, Any?> }.forEach { surveyData ->
            SharedComponentsManager.resolveCard(
                VIEW_NAME_NATIVE,
                config = CardTypesCompanion.normalizeDataForSurvey(surveyData),
                styleFeature = DefaultStyleFeature.Error
            )?.let { card ->
                RNHostKeeper.currentActivity?.asCoreActivity()?.let { coreActivity ->
                    coreActivity.layoutInflater.inflate(R.layout.card_cell, null)?.let { inflated ->
                        (inflated as? SpencerCardView<*>)?.let { cardView ->
                            card.rebuildCallback = { calculateHeight(cardView); updateReactView() }
                            (cardView as SpencerCardView<DbCard<*>>).bind(card, 0)

                            // A freshly inflated view reports height 0, so the height is read in a
                            // posted task. The card's rebuildCallback repeats the measurement on
                            // each rebuild.
                            cardView.postReactUpdate {
                                calculateHeight(cardView)
                            }
                            view.addView(cardView)
                            view.postReactUpdate()
                            updateReactView()
                        }
                    }
                }
            }
        })
    }


    /**
     * Adds the card height plus an 8 px margin on each side, e.g. two 400 px cards give 2 × (400 +
     * 16) = 832. Every call adds again, including calls from rebuildCallback. The width is left
     * unchanged when no activity is current.
     */
    internal fun calculateHeight(view: SpencerCardView<*>){
        cardHeight += (view.height + VIEW_MARGIN*2)

        RNHostKeeper.currentActivity?.asCoreActivity()?.let {
            val displayMetrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getMetrics(displayMetrics)
            cardWidth = displayMetrics.widthPixels
        }

    }

    /**
     * Queues the given step, followed by updateReactView, on the view's UI thread.
     */
    private fun View.postReactUpdate(shadowViewUpdate: (View) -> Unit = {}) {
        post{
            shadowViewUpdate(this)
            updateReactView()
        }
    }

    /**
     * Reset so that a later view does not start from the dropped view's totals.
     */
    override fun onDropViewInstance(view: LinearLayout) {
        cardHeight = 0
        cardWidth = 0
        super.onDropViewInstance(view)
    }

    override fun getName(): String = VIEW_NAME_REACT_NATIVE

    override fun updateExtraData(root: LinearLayout, extraData: Any?) {
    }

    /**
     * dirty() makes Yoga call measureFunction again, and nothing happens before a shadow node
     * exists.
     */
    internal fun updateReactView() {
        shadowView?.dirty()
        shadowView?.markUpdated()
        shadowView?.hasNewLayout()
    }

    companion object {
        /**
         * This is the component name JavaScript uses.
         */
        private const val VIEW_NAME_REACT_NATIVE = "RNTSurveysCardsList"
        /**
         * Card type passed to resolveCard.
         */
        private const val VIEW_NAME_NATIVE = "FORMS_SURVEY_CARD"
        private const val VIEW_PADDING = 32
        private const val VIEW_MARGIN = 8
    }
}
