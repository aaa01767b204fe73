/*
 * Helpers on views: fading a visibility change, depth-first search for a matching descendant,
 * testing whether a view animation is running, applying dp padding, and classifying how much of a
 * view lies inside the activity's content area.
 */
package co.galvania.android.core.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.children
import co.selrania.android.kotlin.setPaddingK
import co.galvania.android.core.components.core.PaddingModel

fun View.setVisibility(targetVisibility: Int, animate: Boolean, durationMS : Long = 500) {
    val fromAlpha: Float = if (this.visibility == View.VISIBLE) 1.0f else 0.0f
    val toAlpha: Float = if (targetVisibility == View.VISIBLE) 1.0f else 0.0f
    // The view is made visible before the fade so that a fade-in can be seen; the target
    // visibility is applied only in the end action, so GONE to VISIBLE fades alpha from 0 to 1.
    this.visibility = View.VISIBLE
    this.alpha = fromAlpha
    this.invalidate()

    this.animate().alpha(toAlpha).setDuration(durationMS).withEndAction { this.visibility = targetVisibility }.start()
}

fun ViewGroup.traverseChildren(findFunction: (View) -> Boolean): View? {
    return (0..childCount-1).map {
        val child = getChildAt(it)
        // check this child
        if (findFunction(child)) {
            // Both returns leave traverseChildren from inside the inline map, so the first match
            // wins and a child is checked before its descendants; the trailing filter is reached
            // only when nothing matched, giving null.
            return@traverseChildren child
        }
        // otherwise check inside this child
        if (child is ViewGroup) {
            val foundView = child.traverseChildren(findFunction)
            if (foundView != null) {
                return foundView
            }
        }

        return@map null
    }.filterNotNull().firstOrNull()
}

fun View.isAnimating(): Boolean {
    val anim = animation ?: return false
    // True only between start and end.
    return anim.hasStarted() && !anim.hasEnded()
}

fun View.setPadding( paddingModel : PaddingModel) {
    setPaddingK(ScreenUtils.dp2px(context, paddingModel.leftDp).toInt(), ScreenUtils.dp2px(context, paddingModel.topDp).toInt(), ScreenUtils.dp2px(context, paddingModel.rightDp).toInt(), ScreenUtils.dp2px(context, paddingModel.botDp).toInt())
}

fun View.getScreenVisiblity():ScreenVisiblity {
        if(visibility!= View.VISIBLE){
            return ScreenVisiblity.GONE
        }
        // Filled from the decor view's first child; if the context is not an Activity, it stays
        // empty.
        val viewport = Rect()
        (((context as? Activity)?.window?.decorView) as? ViewGroup)?.let {
            (it).children()?.first()?.getGlobalVisibleRect(viewport)
        }
        val child = IntArray(2)
        getLocationInWindow(child)

        val childLocationRect = Rect()
        getGlobalVisibleRect(childLocationRect)

        // Copies are needed because intersect overwrites its receiver, and contains must test
        // against the unmodified viewport.
        return if (Rect(viewport).intersect(childLocationRect)) {
            if (Rect(viewport).contains(childLocationRect))  ScreenVisiblity.COMPLETELY else ScreenVisiblity.PARTIALLY
        } else {
            ScreenVisiblity.GONE
        }
}
