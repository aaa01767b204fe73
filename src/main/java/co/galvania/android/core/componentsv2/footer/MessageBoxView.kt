/*
 * Binds a MessageBoxModel to a text input and a send button, keeping the button unclickable and
 * faded while the input is blank. bind detaches the text watcher before writing the model's text,
 * so that write does not fire it. It then runs the watcher once by hand to set the button state,
 * and reattaches it. The send button hands the input's current text to the model's callback.
 * toggleLoading swaps between two states: an editable input with a send button, or a disabled
 * input with a spinner.
 */
package co.galvania.android.core.componentsv2.footer

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ProgressBar

import co.selrania.android.application.util.getSupportDrawable
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveEditText
import co.selrania.android.utils.KeyboardUtils
import co.galvania.android.core.view.CoreItemView

import com.obravia.android.spencer.core.view.MediaImageView

class MessageBoxView: CoreItemView<MessageBoxModel> {

    /**
     * This is set only by bind, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageBoxModel: MessageBoxModel

    // Enables the send button only while the input holds non-blank text
    private val textChangedListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (findViewById<NoveEditText>(R.id.txt_inner).text.toString().isNullOrBlank()) {
                findViewById<MediaImageView>(R.id.btn_send).isClickable = false
                // Swaps the ripple for a transparent background, so a disabled button shows no
                // touch feedback.
                findViewById<MediaImageView>(R.id.btn_send).alpha = 0.3f
                findViewById<MediaImageView>(R.id.btn_send).background = getSupportDrawable(context, R.drawable.bg_transparent)
            } else {
                findViewById<MediaImageView>(R.id.btn_send).isClickable = true
                findViewById<MediaImageView>(R.id.btn_send).alpha = 1f

                // Resolves the theme's borderless selectable-background attribute to a drawable
                // resource id, restoring the ripple the blank branch removed.
                val outValue = TypedValue()
                context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless,
                    outValue,
                    true
                )
                findViewById<MediaImageView>(R.id.btn_send).background = getSupportDrawable(context, outValue.resourceId)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun bind(model: MessageBoxModel, position: Int) {
        super.bind(model, position)

        messageBoxModel = model

        findViewById<NoveEditText>(R.id.txt_inner).removeTextChangedListener(textChangedListener)
        // A null text leaves the input holding whatever it had before, for example text from an
        // earlier bind of this view.
        model.text?.let {
            findViewById<NoveEditText>(R.id.txt_inner).setText(it)
        }
        findViewById<NoveEditText>(R.id.txt_inner).hint = model.hint

        // Set before the state pass below, because setting a click listener makes the button
        // clickable again.
        findViewById<MediaImageView>(R.id.btn_send).onClick {
            model.sendButtonListener?.invoke(findViewById<NoveEditText>(R.id.txt_inner).text.toString())
        }

        // Passes the current content, so the button matches both the model's text and any text
        // kept from before.
        textChangedListener.afterTextChanged(findViewById<NoveEditText>(R.id.txt_inner).text)
        findViewById<NoveEditText>(R.id.txt_inner).addTextChangedListener(textChangedListener)
    }

    /**
     * Shows the keyboard for the input through KeyboardUtils.
     */
    fun focusText() {
        KeyboardUtils.showKeyboardWithTouchEvents(findViewById<NoveEditText>(R.id.txt_inner))
    }

    fun getText() = findViewById<NoveEditText>(R.id.txt_inner).text.toString()

    /**
     * Each call inverts the current state rather than setting one, so calls must alternate to
     * return to idle. The send button's visibility decides which way the spinner goes.
     */
    fun toggleLoading() {
        findViewById<NoveEditText>(R.id.txt_inner).isEnabled = !findViewById<NoveEditText>(R.id.txt_inner).isEnabled
        if (findViewById<MediaImageView>(R.id.btn_send).visibility == GONE) {
            findViewById<MediaImageView>(R.id.btn_send).visibility = VISIBLE
            findViewById<ProgressBar>(R.id.loading_spinner).visibility = GONE
        } else {
            findViewById<MediaImageView>(R.id.btn_send).visibility = GONE
            findViewById<ProgressBar>(R.id.loading_spinner).visibility = VISIBLE
        }
    }
}
