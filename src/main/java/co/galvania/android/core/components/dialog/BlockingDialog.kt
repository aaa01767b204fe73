/*
 * Shows a full-screen dialog that switches between a loading view and an error card, keeping its
 * state and error texts in the fragment arguments so they are restored when the fragment is
 * recreated. Callers pick a state through showLoading or showError. Each of these writes
 * currentState and calls showState, which draws only once the view exists, so a call made before
 * the dialog is shown is drawn later by onViewCreated and onStart. Loading posts a timed runnable
 * on the handler that switches to a longer-than-expected notice. Every other state change removes
 * that pending runnable.
 */
package co.galvania.android.core.components.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.error.view.ErrorResolver
import com.obravia.android.spencer.core.config.SpencerConfig
import org.koin.android.ext.android.inject

/**
 *
 * This dialog will be shown to block any user interaction.
 * You can use the internal states of this dialog to show loading and error initial states.
 *
 * Show the dialog from the fragment:
 *
 *      val customLoadingDialog =
 *          BlockingDialog
 *              .createInstance(getString(R.string.dialog_test_loading1), false)
 *      customLoadingDialog.show(childFragmentManager, "custom_dialog")
 *
 *
 * To show loading:
 *      blockingDialog.showLoading()
 *
 * To show an error (with or without a `cancel` button):
 *
 *      blockingDialog.showError(title, description, "cancel", "confirm")
 *      { ... }
 *
 * To show an error when a request fails, simple use these to automatically parse the exception:
 *
 *      blockingDialog.showError(context, exception) { ... }
 *      blockingDialog.showErrorCancel(context, exception) { ... }
 *
 * To close the dialog, just simply `blockingDialog.dismiss()`
 */
class BlockingDialog : DialogFragment() {

    companion object {
        private val KEY_LOADING_TEXT = "KEY_LOADING_TEXT"
        private val KEY_ERROR_TITLE = "KEY_ERROR_TITLE"
        private val KEY_ERROR_DESCRIPTION = "KEY_ERROR_DESCRIPTION"
        private val KEY_ERROR_CONFIRM = "KEY_ERROR_CONFIRM"
        private val KEY_ERROR_CANCEL = "KEY_ERROR_CANCEL"
        private val KEY_IS_BLOCKING = "KEY_IS_BLOCKING"
        /**
         * A missing key means no state has been stored yet. onViewCreated checks for it because
         * the getter would otherwise read 0 and parse it as ERROR.
         */
        private val KEY_STATE = "KEY_STATE"

        /**
         * Creates the loading dialog. By default, it's blocking (not cancellable).
         */
        fun createInstance(loadingText: String? = null, isBlocking: Boolean? = true): BlockingDialog {
            // Arguments are always set here, and every later arguments!! call depends on that.
            val dialog = BlockingDialog()
            dialog.arguments = Bundle()
            // Without a text the key stays absent, and the loading label is later set to null.
            if (loadingText != null) {
                dialog.arguments!!.putString(KEY_LOADING_TEXT, loadingText)
            }
            // isBlocking must be non-null. True makes the loading state non-cancellable.
            dialog.arguments!!.putBoolean(KEY_IS_BLOCKING, isBlocking!!)
            return dialog
        }
    }

    /**
     * Koin resolves this lazily on first use, which is the first read of longCallTime.
     */
    private val spencerConfig: SpencerConfig by inject()
    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * dialog.
     */
    val handler = Handler()

    var confirmListener: (() -> Unit)? = null
    /**
     * The JvmName keeps this from clashing on the JVM with the setter the property above already
     * generates. Both assign the same field.
     */
    @JvmName("setConfirmListenerFn") fun setConfirmListener(listener: (() -> Unit)?) { confirmListener = listener }
    /**
     * Holds the pending longer-than-expected callback so it can be removed before a new one is
     * posted or the state changes.
     */
    var currentRunnable: Runnable? = null
    /**
     * The config value is in seconds. For example, 15 gives 15000 ms before the notice appears.
     */
    val longCallTime: Long
        get() = spencerConfig.api.requestLongerThenExpectedTime * 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame, together with this theme and the window stretched in onStart, gives a
        // full-screen overlay.
        setStyle(
                DialogFragment.STYLE_NO_FRAME,
                R.style.AppTheme_Solid_Fullscreen_dialog
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_blocking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A newly created view starts in LOADING unless a state was stored before.
        if (!arguments!!.containsKey(KEY_STATE)) currentState = DialogState.LOADING
        showState(currentState)
        // This listener is registered once and reads confirmListener at click time, so a listener
        // set later by showError still takes effect. After recreation the listener is null, and
        // showErrorDialog then keeps this button hidden.
        requireView().findViewById<NoveButton>(R.id.btn_error_right).setOnClickListener {
            confirmListener?.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, like the showState call below, which posts the loading timer
        // again when the state is LOADING.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showState(currentState)
    }

    fun showLongerThenExpected() {
        currentState = DialogState.LOADINGLONG
        showState(currentState)
    }

    fun handleLongerThanExpected() {
        // Only the label changes. The loading view stays visible as handleLoadingState left it.
        requireView().findViewById<NoveTextView>(R.id.txt_loading)?.run {
            this.text = getString(R.string.core_general_loading_hud_duration_exceeded)
        }
    }

    fun showState(currentState: DialogState) {
        // This checks that the view has been inflated. Before that, only the stored state changes.
        if (view?.findViewById<LinearLayout>(R.id.loading_state) != null) {
            when (currentState) {
                DialogState.LOADING -> handleLoadingState()
                DialogState.LOADINGLONG -> handleLongerThanExpected()
                DialogState.ERROR -> showErrorDialog()
            }
        }
    }

    fun showError(
            errorTitle: String,
            errorDescription: String,
            errorCancelBtn: String?,
            actionBtn: String?
    ) {
        // The texts are stored in the arguments so the error can be drawn again after recreation.
        // A null button label is stored as null.
        arguments!!.putCharSequence(KEY_ERROR_TITLE, errorTitle)
        arguments!!.putCharSequence(KEY_ERROR_DESCRIPTION, errorDescription)
        arguments!!.putCharSequence(KEY_ERROR_CANCEL, errorCancelBtn)
        arguments!!.putCharSequence(KEY_ERROR_CONFIRM, actionBtn)

        currentState = DialogState.ERROR
        showState(currentState)
    }

    fun showError(
            errorTitle: String,
            errorDescription: String,
            errorCancelBtn: String?,
            actionBtn: String?,
            actionFunction: () -> Unit
    ) {
        // The listener is set before drawing because showErrorDialog shows the confirm button only
        // when a listener exists.
        confirmListener = actionFunction
        showError(errorTitle, errorDescription, errorCancelBtn, actionBtn)
    }

    fun showError(context: Context, exception: Throwable, retryFunction: () -> Unit) {
        val error = ErrorResolver.resolveError(context, ApiException.fromThrowable(exception))
        confirmListener = retryFunction
        showError(
                error.title.toString(),
                error.body.toString(),
                context.getString(R.string.core_general_cancel),
                context.getString(R.string.core_general_retry)
        )
    }

    fun showErrorCancel(context: Context, exception: Throwable, cancelFunction: () -> Unit) {
        val error = ErrorResolver.resolveError(context, ApiException.fromThrowable(exception))
        confirmListener = cancelFunction
        // With no cancel label the left button stays hidden, so the single visible button shows
        // the cancel text and runs cancelFunction.
        showError(
                error.title.toString(),
                error.body.toString(),
                null,
                context.getString(R.string.core_general_cancel)
        )
    }

    fun showLoading() {
        // Clears the timer so a pending notice cannot overwrite the new loading state.
        // handleLoadingState then posts a fresh one.
        currentRunnable?.run {
            handler.removeCallbacks(this)
        }
        currentState = DialogState.LOADING
        showState(currentState)
    }

    /*
      CORE
   */

    private fun handleLoadingState() {
        // Removal comes first because onStart also draws LOADING again. Without it, each start
        // would leave another timer pending.
        currentRunnable?.run {
            handler.removeCallbacks(this)
        }

        requireView().findViewById<LinearLayout>(R.id.loading_state).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.error_view).visibility = View.GONE

        // A blocking dialog ignores back presses and outside taps while loading.
        isCancelable = !arguments!!.getBoolean(KEY_IS_BLOCKING)


        requireView().findViewById<NoveTextView>(R.id.txt_loading).text = arguments!!.getCharSequence(KEY_LOADING_TEXT)

        // show a notice when loading takes longer than expected
        currentRunnable = Runnable {
            showLongerThenExpected()
        }
        currentRunnable?.let {
            handler.postDelayed(it, longCallTime)
        }
    }

    private fun showErrorDialog() {
        // Errors can always be dismissed, whatever KEY_IS_BLOCKING holds.
        isCancelable = true
        currentRunnable?.run {
            handler.removeCallbacks(this)
        }
        requireView().findViewById<LinearLayout>(R.id.loading_state).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.error_view).visibility = View.VISIBLE
        // Both buttons are hidden first so buttons from an earlier error do not stay visible when
        // the new error lacks them.
        requireView().findViewById<NoveButton>(R.id.btn_error_left).visibility = View.GONE
        requireView().findViewById<NoveButton>(R.id.btn_error_right).visibility = View.GONE

        requireView().findViewById<NoveTextView>(R.id.txt_error_title).text =
                arguments!!.getCharSequence(KEY_ERROR_TITLE)
        requireView().findViewById<NoveTextView>(R.id.txt_error_description).text =
                arguments!!.getCharSequence(KEY_ERROR_DESCRIPTION)

        // This button is shown only for a non-null, non-blank label. It just dismisses and never
        // calls confirmListener.
        if (arguments!!.getCharSequence(KEY_ERROR_CANCEL)?.isBlank() == false) {
            requireView().findViewById<NoveButton>(R.id.btn_error_left).text =
                    arguments!!.getCharSequence(KEY_ERROR_CANCEL)
            requireView().findViewById<NoveButton>(R.id.btn_error_left).visibility = View.VISIBLE
            requireView().findViewById<NoveButton>(R.id.btn_error_left).onClick {
                dismiss()
            }
        }

        // The button needs both a label and a listener. For example, a label with no listener
        // keeps it hidden.
        if (arguments!!.getCharSequence(KEY_ERROR_CONFIRM)?.isBlank() == false && confirmListener != null) {
            requireView().findViewById<NoveButton>(R.id.btn_error_right).text =
                    arguments!!.getCharSequence(KEY_ERROR_CONFIRM)
            requireView().findViewById<NoveButton>(R.id.btn_error_right).visibility = View.VISIBLE
        }
    }

    var currentState: DialogState
        get() {
            // getInt returns 0 for a missing key, which parse maps to ERROR.
            return DialogState.parse(arguments!!.getInt(KEY_STATE))
        }
        set(newState) {
            // The arguments bundle is the only storage for the state, so the state lasts as long
            // as the fragment's arguments.
            arguments!!.putInt(KEY_STATE, newState.value)
        }

    enum class DialogState(val value: Int) {
        LOADING(1),
        LOADINGLONG(2),
        ERROR(3);

        companion object {
            /**
             * Any value other than 1 or 2, including the default 0, gives ERROR.
             */
            fun parse(value: Int): DialogState {
                return when (value) {
                    1 -> LOADING
                    2 -> LOADINGLONG
                    else -> ERROR
                }
            }
        }
    }
}
