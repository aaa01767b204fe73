/*
 * Supplies a symmetric ease-in-out cubic Bézier curve with control points (0.4, 0) and (0.6, 1).
 */
package co.galvania.android.core.animation.interpolator

import android.view.animation.PathInterpolator

class SpencerPathInterpolator {

    companion object {

        fun generateSharpCurveInterpolator() =
                PathInterpolator(0.4f, 0f, 0.6f, 1f)

    }

}
