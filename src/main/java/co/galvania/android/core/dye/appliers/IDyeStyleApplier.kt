package co.galvania.android.core.dye.appliers

import android.view.View

import co.galvania.android.core.dye.style.DyeStyle

import java.lang.reflect.ParameterizedType

/**
 * Applies the parts of a [DyeStyle] that views of type [T] support.
 */
interface IDyeStyleApplier<T : View> {

    fun applyStyle(view: T, dyeStyle: DyeStyle)

    /**
     * The view class this applier handles: the [T] its class declares, e.g. TextView for an
     * `IDyeStyleApplier<TextView>`.
     */
    @Suppress("UNCHECKED_CAST")
    fun supportedView(): Class<out View> =
        javaClass.genericInterfaces
            .filterIsInstance<ParameterizedType>()
            .first { it.rawType == IDyeStyleApplier::class.java }
            .actualTypeArguments[0] as Class<out View>
}
