// Stand-in for pgreze's android-reactions library (not on Maven Central): a popup with one
// ReactionView per reaction. A touch on the view it listens to opens it above that view; tapping
// a reaction hands its position to the listener, and the popup closes when the listener returns
// true. A tap outside closes it.
package com.github.pgreze.reactions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

class ReactionPopup(
    context: Context,
    config: ReactionsConfig,
    private val reactionSelectedListener: ((position: Int) -> Boolean)? = null
) : PopupWindow(context), View.OnTouchListener {

    private val size = (context.resources.displayMetrics.density * 40).toInt()

    init {
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            config.reactions.forEachIndexed { position, reaction ->
                addView(ReactionView(context, reaction).apply {
                    contentDescription = config.reactionTextProvider(position)
                    setOnClickListener { onReactionSelected(position) }
                }, LinearLayout.LayoutParams(size, size))
            }
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && !isShowing) {
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - size)
        }
        return true
    }

    private fun onReactionSelected(position: Int) {
        if (reactionSelectedListener?.invoke(position) != false) dismiss()
    }
}
