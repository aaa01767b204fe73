package co.galvania.android.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Full-area loading state: a spinner centred over the content, which it keeps from being touched
 * while shown.
 */
class LoadingView : FrameLayout {

    private val spinner = ProgressBar(context).apply { isIndeterminate = true }

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        isClickable = true
    }

    fun startAnimation() {
        spinner.visibility = View.VISIBLE
    }

    fun stopAnimation() {
        spinner.visibility = View.GONE
    }

    /**
     * Shows the view with a running spinner, or hides it.
     */
    fun showLoadingView(show: Boolean) {
        if (show) startAnimation() else stopAnimation()
        visibility = if (show) View.VISIBLE else View.GONE
    }
}
