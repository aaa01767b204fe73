/*
 * Builds a dialog that asks the user for one line of text and hands it to a caller-supplied
 * callback. A companion factory stores the title, hint, button labels and the input-required flag
 * in the fragment arguments, and lazy properties read them back once the view exists.
 * onViewCreated fills the views and wires both buttons, then runs validateSubmitContent once and
 * again after every edit. That check enables or dims the right button. Pressing the right button
 * routes the text through onTrySubmit to textSubmittedListener.
 */
package co.galvania.android.core.components.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.text.TextInputLayoutModel
import co.galvania.android.core.components.text.TextInputLayoutView
import co.galvania.android.core.utils.getOrNull
import kotlinx.android.synthetic.main.component_dialog_input.view.*

class InputDialogFragment : SpencerDialogFragment() {

    // KEY_TITLE and KEY_RIGHT must be present in arguments, which the string getInstance always
    // ensures. Reading is deferred to first access, after arguments are set.
    private val title: String by lazy { arguments!!.getString(KEY_TITLE)!! }
    // The safe cast yields null when the key is absent or holds a non-String, so the hint and left
    // label stay optional.
    private val inputHint: String? by lazy { arguments!!.getOrNull(KEY_INPUT_HINT) as? String }
    private val btnLeftText: String? by lazy { arguments!!.getOrNull(KEY_LEFT) as? String }
    private val btnRightText: String by lazy { arguments!!.getString(KEY_RIGHT)!! }
    // When the key is absent, Bundle.getBoolean returns false, which makes input optional.
    private val inputRequired: Boolean by lazy { arguments!!.getBoolean(KEY_INPUT_REQUIRED) }

    var btnLeftListener: View.OnClickListener? = null

    // Receives the raw text, untrimmed, only through onTrySubmit.
    var textSubmittedListener: ((text: String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.component_dialog_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            txt_title.text = title
            with(txt_input as TextInputLayoutView) {
                bind(TextInputLayoutModel(text = "", hint = inputHint ?: ""), 0)
            }
            btn_right.text = btnRightText
            btn_left.text = btnLeftText ?: ""
            // No left label means the left button is removed from layout rather than shown blank.
            if (btnLeftText == null) {
                btn_left.visibility = View.GONE
            } else {
                btn_left.visibility = View.VISIBLE
            }
            // Only forwards the click; nothing here dismisses the dialog.
            btn_left.setOnClickListener {
                btnLeftListener?.onClick(it)
            }
            btn_right.setOnClickListener {
                onTrySubmit(getTextFromInput())
            }
        }

        // Runs after the views are filled so the right button starts disabled when input is
        // required and the field is empty.
        validateSubmitContent()

        with(requireView()) {
            val inputTextView = findViewById<TextInputLayoutView>(R.id.txt_input)
            inputTextView.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    validateSubmitContent()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
            })
        }
    }

    // When input is required, "   " disables submit and " a " enables it; otherwise the button
    // stays enabled.
    private fun validateSubmitContent() {
        if (inputRequired) {
            enableSubmitButton(getTextFromInput().trim().isNotBlank())
        } else {
            enableSubmitButton(true)
        }
    }

    private fun enableSubmitButton(enabled: Boolean) {
        with(requireView()) {
            btn_right.isEnabled = enabled
            // A disabled button is dimmed to 30% opacity as a visual cue.
            if (enabled) btn_right.alpha = 1F else btn_right.alpha = 0.3F
        }
    }

    private fun getTextFromInput(): String =
        requireView().findViewById<TextInputLayoutView>(R.id.txt_input).editText?.text.toString()

    // Repeats the blank check at submit time, so a required dialog never passes blank text even if
    // the button is clicked while enabled.
    private fun onTrySubmit(input: String) {
        if (inputRequired) {
            if (input.isNotBlank()) textSubmittedListener?.invoke(input)
        } else {
            textSubmittedListener?.invoke(input)
        }
    }

    companion object {
        val KEY_TITLE = "TITLE"
        val KEY_LEFT = "DISMISS"
        val KEY_RIGHT = "CANCEL"
        val KEY_INPUT_HINT = "INPUT_HINT"
        val KEY_INPUT_REQUIRED = "INPUT_REQUIRED"

        /**
         * Resolves resource ids to strings with the given context, then delegates to the string
         * overload; null ids stay null.
         */
        fun getInstance(
            context: Context,
            title: Int,
            inputHintId: Int? = null,
            btnLeftTextResourceId: Int? = null,
            btnRightTextResourceId: Int,
            inputRequired: Boolean
        ): InputDialogFragment {
            val titleString = context.getString(title)
            val inputHint = inputHintId?.run { context.getString(this) }
            val btnLeftText = btnLeftTextResourceId?.run { context.getString(this) }
            val btnRightText = context.getString(btnRightTextResourceId)

            return getInstance(titleString, inputHint, btnLeftText, btnRightText, inputRequired)
        }

        fun getInstance(
            title: String,
            txtInputHint: String? = null,
            btnLeftText: String? = null,
            btnRightText: String,
            inputRequired: Boolean
        ): InputDialogFragment {
            // Optional values are stored only when non-null, so their lazy readers see them as
            // missing and fall back to null.
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_RIGHT, btnRightText)
                txtInputHint?.let { putString(KEY_INPUT_HINT, it) }
                btnLeftText?.let {
                    putString(KEY_LEFT, it)
                }
                putBoolean(KEY_INPUT_REQUIRED, inputRequired)
            }

            return InputDialogFragment().apply {
                arguments = args
            }
        }
    }
}
