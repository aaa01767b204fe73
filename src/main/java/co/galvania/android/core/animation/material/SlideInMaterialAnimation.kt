/*
 * Preconfigures a material reveal in which the root's children slide in from the bottom edge,
 * defaulting to 500 ms with the base interpolator and circular propagation.
 */
package co.galvania.android.core.animation.material

import android.transition.Slide
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

class SlideInMaterialAnimation(root: ViewGroup,
                               epicenter: View,
                               duration: Long = 500,
                               excludedViews: Array<View>? = null)
    : MaterialAnimation(root, epicenter, TransitionSet()
        .addTransition(Slide(Gravity.BOTTOM)), duration, excludedViews = excludedViews)
