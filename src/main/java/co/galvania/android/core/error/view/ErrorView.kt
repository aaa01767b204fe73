/*
 * Builds an error panel in code. init stacks four child views once, in a centered vertical
 * LinearLayout inside the frame. showError fills and shows them, and wraps the retry listener so a
 * tap hides the panel first. hideError only hides it, and the last texts and listener stay in
 * place until the next showError.
 */
package co.galvania.android.core.error.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.api.apiexception.ApiException

/**
 * Full-area error state: an image, a title, a message and a retry button. Hidden until
 * [showError]; it takes the touches meant for the content under it while shown.
 */
class ErrorView : FrameLayout {

    private val imageView = ImageView(context)
    private val titleView = TextView(context).apply {
        setTypeface(typeface, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
        gravity = Gravity.CENTER
    }
    private val messageView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        gravity = Gravity.CENTER
    }
    private val button = Button(context)

    /**
     * Kotlin runs the property initializers after super and before each constructor body, so the
     * child views exist when init runs. XML attributes, background included, are already applied
     * by then.
     */
    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        // 16dp in pixels, truncated: on a 2.0 density screen this is 32 px, used both as padding
        // and as the gap between children.
        val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, resources.displayMetrics).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(spacing, spacing, spacing, spacing)
        }
        listOf(imageView, titleView, messageView, button).forEach { child ->
            content.addView(child, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // The first child gets no top margin; the gap stays above the title even when the
                // image is GONE.
                topMargin = if (child === imageView) 0 else spacing
            })
        }
        // Full width and wrapped height, centered vertically in the frame.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        // An explicit XML background wins; the window background covers the content otherwise.
        if (background == null) {
            context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground)).apply {
                try {
                    background = getDrawable(0)
                } finally {
                    recycle()
                }
            }
        }
        isClickable = true
        // Clickable so taps stop here; GONE until showError, so a freshly created view neither
        // shows nor blocks anything.
        visibility = View.GONE
    }

    /**
     * Shows the error. The button shows when there is a listener, titled [errorButtonTitle] or
     * "retry"; the image shows when there is one.
     */
    fun showError(
        errorTitle: CharSequence,
        errorMessage: CharSequence,
        errorButtonTitle: String?,
        errorBottonListener: OnClickListener?,
        errorImage: Drawable?,
        exception: ApiException,
        screenName: String?
    ) {
        // Logged before any view changes; a null screenName prints as null.
        ServiceProvider.get(LoggingService::class.java).log(this, "Showing error on $screenName: ${exception.errorState}")

        // A null image still clears the previous one, since the same ImageView is reused between
        // errors.
        imageView.setImageDrawable(errorImage)
        imageView.visibility = if (errorImage != null) View.VISIBLE else View.GONE
        titleView.text = errorTitle
        messageView.text = errorMessage
        button.text = errorButtonTitle ?: context.getString(R.string.core_general_retry)
        // Retrying hides the error, so whatever the retry shows next is seen.
        button.setOnClickListener(errorBottonListener?.let { listener -> OnClickListener { hideError(); listener.onClick(it) } })
        // With a null listener the button's listener is cleared and the button hidden, so no stale
        // retry action survives from an earlier call.
        button.visibility = if (errorBottonListener != null) View.VISIBLE else View.GONE

        visibility = View.VISIBLE
    }

    fun hideError() {
        visibility = View.GONE
    }
}
