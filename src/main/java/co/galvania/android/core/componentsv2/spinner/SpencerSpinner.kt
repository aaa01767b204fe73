package co.galvania.android.core.componentsv2.spinner

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet

import androidx.annotation.RestrictTo
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Replacement for AppCompatSpinner to get the open/close events. Using
 * [OnSpinnerEventsListener] to notify listeners.
 */
class SpencerSpinner : AppCompatSpinner {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    constructor(context: Context, mode: Int) : super(context, mode)

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, mode: Int) : super(context, attrs, defStyle, mode)

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, mode: Int, popupTheme: Resources.Theme?)
            : super(context, attrs, defStyle, mode, popupTheme)

    /**
     * Set only by performClick and cleared on close, so a focus gain without a prior click never
     * reports a close.
     */
    private var openInitiated = false
    private var listener: OnSpinnerEventsListener? = null

    override fun performClick(): Boolean {
        // register that the Spinner was opened so we have a status
        // indicator for the activity(which may lose focus for some other
        // reasons)
        openInitiated = true
        // Reported before super.performClick shows the popup.
        listener?.onSpinnerOpened(this)
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The open popup takes window focus, so getting focus back after a click is treated as the
        // popup closing.
        if (openInitiated && hasFocus) {
            performCloseEvent()
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * The spinner popup has been closed. Fires the listener call if one is
     * attached.
     */
    private fun performCloseEvent() {
        // Cleared before notifying, so a later focus gain without a new click does not report a
        // second close.
        openInitiated = false
        listener?.onSpinnerClosed(this)
    }

    /**
     * Register the listener which will listen for events.
     */
    fun setSpinnerEventsListener(listener: OnSpinnerEventsListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = listener
    }

    /**
     * Spinner events listener interface definition.
     */
    interface OnSpinnerEventsListener {

        /**
         * Called when [AppCompatSpinner] is opened.
         *
         * @param spinner The Spinner that was opened.
         */
        fun onSpinnerOpened(spinner: AppCompatSpinner)

        /**
         * Called when [AppCompatSpinner] is closed.
         *
         * @param spinner The Spinner that was closed.
         */
        fun onSpinnerClosed(spinner: AppCompatSpinner)
    }
}
