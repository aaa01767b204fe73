package co.galvania.android.core.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.pickers.mediaPicker.MediaPicker

/**
 * The CoreActivity behind this context, looking through context wrappers (a view's themed
 * context, for example); null when there is none.
 */
fun Context?.asCoreActivity(): CoreActivity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is CoreActivity) return context
        context = context.baseContext
    }
    return null
}

/**
 * The same as [Context.asCoreActivity], called with the context as argument.
 */
@JvmName("asCoreActivityOf")
fun asCoreActivity(context: Context?): CoreActivity? = context.asCoreActivity()

/**
 * A new media picker sheet for this activity; callers bind its options and show it.
 */
fun Activity.mediaPicker(): MediaPicker = MediaPicker(this)
