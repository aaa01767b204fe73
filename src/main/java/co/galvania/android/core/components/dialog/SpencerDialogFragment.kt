package co.galvania.android.core.components.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import co.selrania.android.spencer.core.R

/**
 * Full screen dialog fragment.
 */
open class SpencerDialogFragment : DialogFragment() {

  /**
   * Action triggered when the dialog is dismissed.
   */
  var dismissListener: (() -> Unit)? = null

  /**
   * Action triggered when the dialog is cancelled.
   */
  var cancelListener: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before the dialog is created; see onCreate in MessageBoxDialog.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Solid_Fullscreen_dialog)
  }

  override fun onStart() {
    super.onStart()
    // Full width, while the height wraps the content.
    requireDialog().window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    dismissListener?.invoke()
  }

  /**
   * Cancels the full screen spencer dialog fragment and removes the fragment from the fragment manager.
   *
   * @param supportFragmentManager the existing fragment manager from where the fragment is going to be
   * removed
   *
   * @return a boolean indicating if the fragment was actually removed or not
   */
  fun cancel(supportFragmentManager: FragmentManager): Boolean {
    // Returns false and fires no listener when this fragment is not in the given manager.
    return if (supportFragmentManager.fragments.contains(this)) {
      // commit() is asynchronous, so cancelListener can run before the removal is applied.
      supportFragmentManager.beginTransaction().remove(this).commit()
      // Removal through a transaction does not go through the dialog's cancel path, so the cancel
      // listener is called directly.
      cancelListener?.invoke()
      true
    } else {
      false
    }
  }

  override fun onCancel(dialog: DialogInterface) {
    super.onCancel(dialog)
    cancelListener?.invoke()
  }
}
