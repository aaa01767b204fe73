/*
 * Runs a block against a fragment once its view exists. If the view is already created, the block
 * runs at once. Otherwise a one-shot fragment lifecycle callback is registered on the fragment's
 * manager, and it runs the block when this fragment's view is created.
 */
package co.selrania.android.kotlin

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

@Deprecated(
        message = "Please use the November Five UI Library",
        replaceWith = ReplaceWith("afterLayout(afterLayout)", "co.selrania.android.ui.util.afterLayout")
)
inline fun <T : Fragment> T.afterLayout(crossinline afterLayout: T.() -> Unit) {
    // When the view is null and fragmentManager is null too, nothing is registered and the block
    // never runs.
    if (view != null) {
        afterLayout(this)
        return
    }

    // No view yet: run once this fragment's view has been created, then stop listening
    fragmentManager
            ?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState)
                    // Registration is recursive (true), so views of other fragments also arrive
                    // here; the identity check filters them out.
                    if (f == this@afterLayout) {
                        afterLayout(this@afterLayout)
                        // Unregistering after the first match keeps the block from running again
                        // if the view is recreated.
                        fm.unregisterFragmentLifecycleCallbacks(this)
                    }
                }

            }, true)
}
