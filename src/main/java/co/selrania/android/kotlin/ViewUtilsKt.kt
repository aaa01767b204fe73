/*
 * Kotlin extension helpers for Android views: they walk a ViewGroup's children, attach click and
 * check listeners from lambdas, and defer work until a view is measured. They also change size,
 * margins, padding and compound drawables, read styled attributes and then recycle the array, and
 * find the Activity that hosts a view. Each helper acts only on its receiver, and the only state
 * kept between calls is in the listeners that afterLayout registers on the view tree observer.
 * Several helpers choose between framework calls by SDK level so that one call works on older
 * devices.
 */
package co.selrania.android.kotlin

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.TextView

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("iterator()", "co.selrania.android.ui.util.iterator")
)
operator fun ViewGroup.iterator(): Iterator<View> {
    // Copies the children into a list when the iterator is created, so adding or removing children
    // during the loop does not change what is visited; an empty group gives an empty iterator.
    return (0 until childCount).map { getChildAt(it) }.iterator()
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("children()", "co.selrania.android.ui.util.children")
)
/**
 * Drains the snapshot iterator above into a List.
 */
fun ViewGroup.children(): List<View> = this.iterator().asSequence().toList()

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("onClick(onClick)", "co.selrania.android.ui.util.onClick")
)
fun View.onClick(onClick: (View) -> Unit) {
    setOnClickListener(onClick)
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("onLongClick(onLongClick)", "co.selrania.android.ui.util.onLongClick")
)
fun View.onLongClick(onLongClick: (View) -> Boolean) {
    setOnLongClickListener(onLongClick)
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("onCheckedChange(onChange)", "co.selrania.android.ui.util.onCheckedChange")
)
inline fun CompoundButton.onCheckedChange(crossinline onChange: (isChecked: Boolean) -> Unit) {
    // Passes only the checked state to the lambda and drops the button argument; setting this
    // listener replaces any earlier one.
    setOnCheckedChangeListener { _, isChecked: Boolean ->
        onChange(isChecked)
    }
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("afterLayout(afterLayout)", "co.selrania.android.ui.util.afterLayout")
)
/**
 * A view whose measured width and height are both 0 is treated as not laid out yet, and only then
 * is the callback deferred; a view measured 0 wide but 40 high runs it at once.
 */
inline fun <T : View> T.afterLayout(crossinline afterLayout: T.() -> Unit) {
    if (measuredWidth == 0 && measuredHeight == 0) {
        // Whichever listener fires first runs the callback; the flag keeps it from running twice
        var hasMethodBeenCalled = false
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself first so it is one-shot; returning true lets the
                // pending draw go ahead.
                viewTreeObserver.removeOnPreDrawListener(this)
                if (!hasMethodBeenCalled) {
                    hasMethodBeenCalled = true
                    afterLayout()
                }
                return true
            }
        })
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; earlier levels only have the
                // older-named method.
                if (Build.VERSION.SDK_INT >= 16) viewTreeObserver.removeOnGlobalLayoutListener(this) else viewTreeObserver.removeGlobalOnLayoutListener(
                    this
                )
                if (!hasMethodBeenCalled) {
                    hasMethodBeenCalled = true
                    afterLayout()
                }
            }
        })
    } else {
        afterLayout()
    }
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("setWidth(newWidth)", "co.selrania.android.ui.util.setWidth")
)
fun View.setWidth(newWidth: Int) {
    // With no layout params, for example before the view is added to a parent, the ?. call yields
    // null and the width is not applied; reassigning non-null params requests a new layout.
    layoutParams = layoutParams?.also { it.width = newWidth }
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("setHeight(newHeight)", "co.selrania.android.ui.util.setHeight")
)
fun View.setHeight(newHeight: Int) {
    layoutParams = layoutParams?.also { it.height = newHeight }
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("setMargin(left,top,right,bottom)", "co.selrania.android.ui.util.setMargin")
)
fun View.setMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    ((layoutParams as? ViewGroup.MarginLayoutParams)?.also {
        it.leftMargin = left ?: it.leftMargin
        it.topMargin = top ?: it.topMargin
        it.rightMargin = right ?: it.rightMargin
        it.bottomMargin = bottom ?: it.bottomMargin
    })
    // Reassigning the params makes the view apply the new margins
    layoutParams = layoutParams
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("setPaddingK(left,top,right,bottom)", "co.selrania.android.ui.util.setPaddingK")
)
/**
 * The defaults read the current padding, so any side left out keeps its value; setPaddingK(left =
 * 16) changes only the left.
 */
fun View.setPaddingK(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) {
    setPadding(left, top, right, bottom)
}

@Deprecated(
    message = "Please use the implementation in the UI library instead",
    replaceWith = ReplaceWith("parentView", "co.selrania.android.ui.util.parentView")
)
/**
 * Null when the view has no parent or its parent is not a ViewGroup.
 */
val View.parentView: ViewGroup?
    get() = parent as? ViewGroup

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("setSupportTextAppearance(styleRes)", "co.selrania.android.ui.util.setSupportTextAppearance")
)
fun TextView.setSupportTextAppearance(styleRes: Int) {
    // The one-argument setTextAppearance exists from API 23 (M); earlier levels need the overload
    // that takes a Context.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setTextAppearance(styleRes) else setTextAppearance(context, styleRes)
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("setDrawable(left,top,right,bottom)", "co.selrania.android.ui.util.setDrawable")
)
fun TextView.setDrawable(
    left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0
) {
    val ccd = compoundDrawables
    // A resource id of 0 keeps the drawable already on that side; compoundDrawables returns left,
    // top, right, bottom, which matches indices 0 to 3.
    val drawableLeft = if (left != 0) context.getSupportDrawable(left) else ccd[0]
    val drawableTop = if (top != 0) context.getSupportDrawable(top) else ccd[1]
    val drawableRight = if (right != 0) context.getSupportDrawable(right) else ccd[2]
    val drawableBottom = if (bottom != 0) context.getSupportDrawable(bottom) else ccd[3]
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) setCompoundDrawablesWithIntrinsicBounds(
        drawableLeft,
        drawableTop,
        drawableRight,
        drawableBottom
    ) else setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom)
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("use(call)", "co.selrania.android.ui.util.use")
)
inline fun TypedArray.use(call: TypedArray.() -> Unit) {
    // After recycle the array must not be read, so everything that reads attributes has to run
    // inside call.
    call()
    recycle()
}

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("useStyledAttributes(set, attrs, defStyleRes, call)", "co.selrania.android.ui.util.useStyledAttributes")
)
inline fun View.useStyledAttributes(
    set: AttributeSet?, attrs: IntArray, defStyleRes: Int = 0, call: TypedArray.() -> Unit
) = if (set != null) context.theme.obtainStyledAttributes(set, attrs, 0, defStyleRes).use(call) else Unit

@Deprecated(
    message = "Please use the November Five UI Library",
    replaceWith = ReplaceWith("activity", "co.selrania.android.ui.util.activity")
)
val View.activity: Activity?
    get() {
        var context: Context = this.context
        // Unwraps ContextWrapper layers through baseContext until it reaches an Activity or a
        // context that is not a wrapper, so an Activity wrapped in a ContextThemeWrapper is still
        // found; an application context yields null.
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        return context as? Activity
    }
