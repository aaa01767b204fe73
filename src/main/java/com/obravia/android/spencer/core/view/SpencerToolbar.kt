/*
 * A Toolbar whose back arrow is tinted and finishes the hosting activity, and which can stop
 * consuming touch events and can tint its menu icons. onFinishInflate records the end inset the
 * toolbar was inflated with. Each onLayout then either restores that inset or sets it to 0,
 * depending on the last child's end margin.
 */
package com.obravia.android.spencer.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.spencer.core.R
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.utils.traverseChildren
import org.koin.core.KoinComponent

/**
 * A custom toolbar used by spencer to disable Touch events and provide other useful functions.

 * @see Toolbar
 */
class SpencerToolbar @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Toolbar
(context, attrs, defStyleAttr), KoinComponent {

    // When true, touches go to Toolbar's normal handling. When false, onTouchEvent reports them as
    // not consumed.
    private var mEatTouches = true
    private var originalContentEndInset = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Uses a safe call, so when no activity is found for the context, tapping the arrow does
        // nothing.
        setNavigationOnClickListener { asCoreActivity(this.context)?.finish() }

        setNavigationIcon(context.getDrawable(R.drawable.ico_arrow))

        navigationIcon?.setTint(resources.getColor(R.color
                .nav_primary))

        // Captured after inflation so that it holds the XML-configured value before onLayout can
        // zero it.
        this.originalContentEndInset = this.contentInsetEnd
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Example: with three children whose last child has marginEnd 16, the target is 0. If that
        // child's margin is 0, the captured original inset is used instead.
        val contentInsetEnd = if (shouldApplyEndInset()) originalContentEndInset else 0
        // Only calls setContentInsetsAbsolute when the target differs from the current end inset,
        // either zeroing it or restoring the original.
        if (contentInsetEnd != this.contentInsetEnd) {
            setContentInsetsAbsolute(currentContentInsetStart, contentInsetEnd)
        }

    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (!mEatTouches) false else super.onTouchEvent(ev)
    }

    fun inflateMenu(resId: Int, tintColorResId: Int) {
        super.inflateMenu(resId)

        // For an empty menu the range 0..-1 is empty, so the loop does not run.
        for (i in 0..menu.size() - 1) {
            val item = menu.getItem(i)

            if (item.icon != null) {
                // The icon is wrapped before tinting, and the wrapped drawable is assigned back so
                // the item shows the tinted version.
                val drawable = DrawableCompat.wrap(item.icon)

                DrawableCompat.setTint(drawable, context.getSupportColor(tintColorResId))

                item.icon = drawable
            }
        }
    }

    fun setEatTouches(eatTouches: Boolean) {
        this.mEatTouches = eatTouches
    }

    override fun setNavigationOnClickListener(listener: View.OnClickListener?) {
        if (listener == null) {
            super.setNavigationOnClickListener(listener)
        } else {
            // Installs a new listener that forwards each click to the one given.
            super.setNavigationOnClickListener(View.OnClickListener { view -> listener.onClick(view) })
        }
    }

    fun updateTints(color: Int) {
        traverseChildren({ view ->
            when (view) {
                is ImageView -> {
                    view.imageTintList = ColorStateList.valueOf(color)
                }
            }
            false
        })
    }

    private fun shouldApplyEndInset(): Boolean {
        // This needs at least two children, so with zero or one child the end inset is dropped. A
        // last child without margin layout params counts as having a margin of 0.
        if (childCount - 1 > 0) {
            return ((getChildAt(childCount - 1).layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0) <= 0
        }

        return false
    }
}
