/*
 * Runs a transition that reveals the direct children of a root layout, spreading outward from the
 * on-screen bounds of an epicenter view. Children are first hidden, then the transition is armed
 * with beginDelayedTransition, and then they are shown again. The framework therefore animates
 * each one from invisible to visible, delayed by the propagation.
 */
package co.galvania.android.core.animation.material

import android.graphics.Rect
import android.transition.CircularPropagation
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionPropagation
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator

open class MaterialAnimation(
        val root: ViewGroup,
        val epicenter: View,
        val transition: Transition,
        val durationMS: Long = 400,
        val interpolator: Interpolator = AccelerateDecelerateInterpolator(),
        val propagation: TransitionPropagation = CircularPropagation().apply { setPropagationSpeed(0.6f) },
        val excludedViews: Array<View>? = null) {

    // Snapshot of the root's children taken at construction, leaving out excluded views; children
    // added later are not animated.
    val targetViews =
         (0 until root.childCount).map { root.getChildAt(it) }
                 .filter { excludedViews?.contains(it) != true }

    fun startAnimation() {

        // Recomputed on each query, so the epicenter follows the view's current on-screen
        // position.
        transition.epicenterCallback = object : Transition.EpicenterCallback() {

            override fun onGetEpicenter(transition: Transition): Rect {

                val temp = Rect()
                epicenter.getGlobalVisibleRect(temp)
                return Rect(temp.left, temp.top, temp.right, temp.bottom)

            }

        }

        transition.interpolator = interpolator
        transition.propagation = propagation
        transition.duration = durationMS

        targetViews.forEach { it.visibility = View.INVISIBLE }

        TransitionManager.beginDelayedTransition(root, transition)

        targetViews.forEach {  view -> view.visibility = View.VISIBLE }
    }

    companion object {

        private var shortDurationMs: Long = 230

        val DURATION_SHORT_MS: Long
            get() = this.shortDurationMs

    }
}
