package co.selrania.android.kotlin

import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/*
 * Call forms of the helpers in ContextUtilsKt, ViewUtilsKt and CollectionKt that take the
 * context, view or list as their first argument. They live in their own file, since on the JVM
 * each has the same signature as its extension twin.
 */

fun Context.getPackageInfo(): PackageInfo? = packageInfo

fun getSupportColor(context: Context, colorRes: Int): Int = context.getSupportColor(colorRes)

fun getDrawableResourceId(context: Context, stringName: String): Int? = context.getDrawableResourceId(stringName)

fun setPaddingK(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setPaddingK(left, top, right, bottom)

fun setHeight(view: View, height: Int) = view.setHeight(height)

fun setSupportTextAppearance(textView: TextView, styleRes: Int) = textView.setSupportTextAppearance(styleRes)

/**
 * The children at the moment of reading, in order.
 */
val ViewGroup.children: List<View>
    get() = children()

/**
 * The elements of list with separator between each two of them.
 */
fun <T> join(list: List<T>, separator: T): List<T> = list.join(separator)
