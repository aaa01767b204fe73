/*
 * An ImageView that shows one Reaction's image with its scale type and keeps a cached copy of its
 * on-screen position.
 */
package com.github.pgreze.reactions

import android.content.Context
import android.graphics.Point
import android.widget.ImageView

class ReactionView(context: Context, val reaction: Reaction) : ImageView(context) {

    private val cachedLocation = Point()

    init {
        scaleType = reaction.scaleType
        setImageDrawable(reaction.image)
    }

    /**
     * @return the location of this View on screen, in pixels.
     */
    val location: Point
        get() {
            // A zero coordinate means the position has not been read yet. A view that really sits
            // at x or y 0 therefore queries the screen again on every read.
            if (cachedLocation.x == 0 || cachedLocation.y == 0) {
                val location = IntArray(2)
                this.getLocationOnScreen(location)
                cachedLocation.set(location[0], location[1])
            }
            return cachedLocation
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The getter returns the cached Point itself, so zeroing it clears the cache and the next
        // read measures the laid-out position again.
        location.set(0, 0)
    }

}
