/*
 * Kotlin view helpers: a click listener from a lambda, margin changes that keep the sides passed
 * as null, and a text appearance setter that picks the call by API level, also exposed to Java
 * under its own name.
 */
package co.selrania.android.ui.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes

fun View.onClick(onClick: (View) -> Unit) {
    setOnClickListener(onClick)
}

/**
 * A null argument keeps that side's current margin. Views whose layout params have no margins
 * are left as they are.
 */
fun View.setMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    // Setting the params again makes the view lay itself out with the new margins.
    layoutParams = params
}

fun TextView.setSupportTextAppearance(@StyleRes style: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setTextAppearance(style) else @Suppress("DEPRECATION") setTextAppearance(context, style)
}

@JvmName("setSupportTextAppearanceOf")
fun setSupportTextAppearance(textView: TextView, @StyleRes style: Int) = textView.setSupportTextAppearance(style)
