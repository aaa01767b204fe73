/*
 * Base list-item view that applies a bound ComponentModel to itself: bind stores the model, sets
 * the background, sets alpha and a ripple foreground from the enabled state, attaches click
 * handlers and applies dp padding. The click and long-click handlers read the stored model when
 * they fire, so they act only while the current model is ENABLED_WITH_CLICK, and they pass this
 * view and 0 to its callbacks.
 */
package co.galvania.android.core.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.core.PaddingModel

import org.koin.core.KoinComponent

abstract class CoreItemView<T : ComponentModel> : FrameLayout, IBindableListViewItem<T>, KoinComponent {

    /*
    Override CONSTRUCTORS
     */

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int, defStyleRes:Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /*
    PROPERTIES
     */

    var model: T? = null

    /*
    Override METHODS{BIND}
     */

    override fun bind(model: T, position: Int) {

        // Stored first so that handlers already attached to a reused view dispatch to this model's
        // callbacks.
        this.model = model

        model.backgroundColor?.let {
            setBackgroundColor(resources.getColor(model.backgroundColor!!))
        } ?: kotlin.run {
            // Without a colour the background is reset, so a reused view drops a colour left by an
            // earlier model.
            setBackgroundResource(R.drawable.bg_transparent)
        }

        // DISABLED dims the view to 30% opacity; only ENABLED_WITH_CLICK sets the theme's
        // selectable-item foreground.
        when(model.isEnabled) {
            IsEnabled.DISABLED -> { alpha = 0.3F }
            IsEnabled.ENABLED -> { alpha = 1.0F }
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1.0F
                val resources = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, resources, true)

                val drawable = context.getDrawable(resources.resourceId);
                foreground = drawable
            }
        }

        // Added once per view; if any click listener is already attached, none is added here.
        if (model.onClick != null && !hasOnClickListeners()) {
            setOnClickListener {
                onViewClicked()
            }
        }

        // The overridden setOnLongClickListener already triggers onViewLongClicked, so register directly
        if (model.onLongClick != null && !isLongClickable) {
            super.setOnLongClickListener {
                onViewLongClicked()
                // Returning false reports the long press as not consumed.
                false
            }
        }

        model.paddingModel?.let {
            loadPadding(it)
        }
    }

    /*
    PUBLIC METHODS
     */

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener {
            l?.onClick(it)
        }
    }

    /**
     * A listener set from outside still triggers the model's long-click callback first; with no
     * listener the press is not consumed.
     */
    override fun setOnLongClickListener(l: OnLongClickListener?) {
        super.setOnLongClickListener {
            onViewLongClicked()
            l?.onLongClick(it) ?: false
        }
    }

    /*
    Private METHODS
     */

    private fun onViewClicked() {
        if (model?.isEnabled == IsEnabled.ENABLED_WITH_CLICK) {
            model?.onClick?.invoke(this, 0)
        }
    }

    private fun onViewLongClicked() {
        if (model?.isEnabled == IsEnabled.ENABLED_WITH_CLICK) {
            model?.onLongClick?.invoke(this, 0)
        }
    }

    /**
     * toInt drops any fractional pixel, so a converted 10.5 becomes 10.
     */
    private fun loadPadding(paddingModel: PaddingModel) {
        setPadding(
            ScreenUtils.dp2px(context, paddingModel.leftDp).toInt(),
            ScreenUtils.dp2px(context, paddingModel.topDp).toInt(),
            ScreenUtils.dp2px(context, paddingModel.rightDp).toInt(),
            ScreenUtils.dp2px(context, paddingModel.botDp).toInt()
        )
    }
}
