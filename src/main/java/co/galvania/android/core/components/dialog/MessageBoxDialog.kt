package co.galvania.android.core.components.dialog

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.galvania.android.core.componentsv2.footer.MessageBoxModel
import co.galvania.android.core.componentsv2.footer.MessageBoxView
import com.obravia.android.spencer.core.utils.SnackBarUtil
import kotlinx.android.synthetic.main.component_dialog_messagebox.view.*

/**
 * Full screen dialog with a [MessageBoxView].
 */
class MessageBoxDialog : DialogFragment() {
  // These keys name the arguments Bundle entries that the lazy text and hint properties read back.
  companion object {
    val KEY_HINT = "HINT"
    val KEY_TEXT = "TEXT"

    /**
     * Creates a new instance of [MessageBoxDialog]
     *
     * @param hint the hint to display in the text field
     * @param text the initial text of the text field
     */
    fun create(hint: String, text: String?): MessageBoxDialog {
      val args = Bundle().apply {
        putString(KEY_HINT, hint)
        // A null text is stored as is and reaches MessageBoxModel as null; only the hint gets a
        // fallback to an empty string.
        putString(KEY_TEXT, text)
      }
      // Values go through arguments rather than a constructor, so they survive when the framework
      // recreates the fragment with its no-arg constructor.
      return MessageBoxDialog().apply { arguments = args }
    }
  }

  /**
   * Listener for the Send Button click action.
   */
  var btnSendListener: ((text: String, messageBoxView: MessageBoxView) -> Unit)? = null

  /**
   * Initial text to set into the message box.
   */
  private val text by lazy { arguments!!.getString(KEY_TEXT) }

  /**
   * Hint for the message box.
   */
  private val hint by lazy { arguments!!.getString(KEY_HINT) ?: "" }

  override fun onStart() {
    super.onStart()
    // The window only exists once the dialog is built, so the full-screen size is applied here
    // rather than in onCreate.
    dialog.window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setStyle must run before the dialog is created, which is why it sits in onCreate.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Solid_Fullscreen_dialog)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.component_dialog_messagebox, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Sets the MessageBoxModel into the MessageBoxView.
    MessageBoxModel(text, hint) {
      // Reads the box's current text at click time, not the initial text, and passes the view so
      // the caller can update it.
      btnSendListener?.invoke(
        this@MessageBoxDialog.view.message_box.getText(),
        this@MessageBoxDialog.view.message_box
      )
    }.apply { backgroundColor = R.color.neutral_6 }
     .let {
        // The background colour is set on the model before binding so the first bind already uses
        // it.
        this@MessageBoxDialog.view
          .message_box
          .bind(it, 0)

        // Focus is requested after bind so the text is already in place.
        this@MessageBoxDialog.view
          .message_box
          .focusText()
      }

    // Clicks on snackbar_anchor dismiss the dialog.
    this@MessageBoxDialog.view
      .snackbar_anchor
      .onClick { dialog.dismiss() }
  }

  /**
   * Shows a snackbar on snackbar_anchor view for the given throwable.
   *
   * @param throwable the error to show
   */
  fun showSnackbar(throwable: Throwable) {
    // Only valid while the view exists; view is null before onCreateView and after onDestroyView.
    SnackBarUtil.showSnackBar(view.snackbar_anchor, throwable, null, null, SnackBarUtil.Style.NORMAL)
  }
}
