/*
 * Hosts a detail screen in the frm_content container. A fresh start lets subclasses add the first
 * fragment through loadFragment, and a restart reattaches the restored DetailFragment's close
 * listener so that it finishes the activity.
 */
package co.galvania.android.core.detail

import android.os.Bundle

import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.user.detail.UserDetailFragment

open class DetailActivity : CoreActivity() {
  override val useDefaultTracker: Boolean = false

  override fun getScreenName(): String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.detail_activity)
    when {
      savedInstanceState != null -> onRestoreFragments()
      else -> loadFragment()
    }
  }

  /**
   * Runs only on a fresh start and does nothing here, so subclasses override it to place their
   * fragment.
   */
  open fun loadFragment() {}

  // A restored fragment has lost its close listener, so hook it up again.
  private fun onRestoreFragments() {
    (supportFragmentManager.findFragmentById(R.id.frm_content) as? DetailFragment)?.closeListener =
        { finish() }
  }

  override fun onBackPressed() {
    (supportFragmentManager.findFragmentById(R.id.frm_content) as? UserDetailFragment)?.let {
      // The fragment gets the back press first, and the activity only handles it when the fragment
      // reports it consumed nothing.
      if (!it.onBackPressed()) super.onBackPressed()
    } ?: super.onBackPressed()
  }
}
