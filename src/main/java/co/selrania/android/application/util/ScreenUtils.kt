package co.selrania.android.application.util

import android.content.Context
import android.util.TypedValue

/**
 * Converts between density-independent pixels and pixels with the screen density of context.
 */
object ScreenUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Float = dp2px(context, dp.toFloat())

    @JvmStatic
    fun px2dp(context: Context, px: Int): Float = px / context.resources.displayMetrics.density
}
