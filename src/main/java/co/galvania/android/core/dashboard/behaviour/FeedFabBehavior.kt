/*
 * A floating action button behavior with auto-hide switched off.
 */
package co.galvania.android.core.dashboard.behaviour

import com.google.android.material.floatingactionbutton.FloatingActionButton

class FeedFabBehavior : FloatingActionButton.Behavior() {
  init {
    isAutoHideEnabled = false
  }
}
