package co.selrania.android.ui.animation

import android.app.Activity
import android.transition.TransitionManager
import android.view.ViewGroup

object AnimationUtils {

    /**
     * Animates the layout changes made to the activity's views in the current frame.
     */
    @JvmStatic
    fun startTransition(activity: Activity) {
        TransitionManager.beginDelayedTransition(activity.window.decorView as ViewGroup)
    }
}
