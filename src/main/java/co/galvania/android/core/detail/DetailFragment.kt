/*
 * Shows a toolbar and close button above a child container and keeps its own back stack of child
 * fragments. replaceFragment swaps the child and can push it onto that stack. Each stack change
 * refreshes the toolbar's up arrow, and both the arrow and onBackPressed pop one level.
 */
package co.galvania.android.core.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreFragment

import com.obravia.android.spencer.core.view.SpencerToolbar

open class DetailFragment :
    CoreFragment(R.layout.back_stack_fragment) {
  /**
   * Stays null until the host sets it, and clicks on close before then do nothing.
   */
  var closeListener: (() -> Unit)? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadListeners()
  }

  private fun loadListeners() {
    childFragmentManager.addOnBackStackChangedListener { updateNavigateUp() }
    requireView().findViewById<SpencerToolbar>(R.id.toolbar).setNavigationOnClickListener {
      childFragmentManager.popBackStack()
    }
    requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener { closeListener?.invoke() }
  }

  private fun updateNavigateUp() {
    // Example: one pushed child gives a count of 1, so the arrow shows, and popping back to 0
    // removes it.
    when (0 < childFragmentManager.backStackEntryCount) {
      true -> {
        requireView().findViewById<SpencerToolbar>(
            R.id.toolbar).navigationIcon = context?.getDrawable(R.drawable.ico_arrow)
        requireView().findViewById<SpencerToolbar>(R.id.toolbar).navigationIcon?.setTint(
            resources.getColor(R.color.nav_primary))
      }
      false -> {
        requireView().findViewById<SpencerToolbar>(R.id.toolbar).navigationIcon = null
      }
    }
  }

  override fun getScreenName(): String? = null

  override val useDefaultTracker: Boolean
    get() = false

  /**
   * Uses requireView, so call it only after the view exists.
   */
  fun replaceFragment(
    fragment: CoreFragment,
    addtoBackstack: Boolean = true
  ) {
    val fragmentTransaction = childFragmentManager.beginTransaction()
        .replace(R.id.frm_content, fragment)
    when (addtoBackstack) {
      true -> fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
      false -> Unit
    }
    fragmentTransaction.commit()
    // commit is asynchronous, so the count here does not yet include this transaction, and the
    // back stack listener corrects the icon once it applies.
    updateNavigateUp()
  }

  val toolbar
    get() = requireView().findViewById<SpencerToolbar>(R.id.toolbar)

  /**
   * Returns true when it popped a child, so the caller treats the press as consumed, and false at
   * the root.
   */
  fun onBackPressed(): Boolean {
    return if (0 < childFragmentManager.backStackEntryCount) {
      childFragmentManager.popBackStack()
      true
    } else {
      false
    }
  }
}
