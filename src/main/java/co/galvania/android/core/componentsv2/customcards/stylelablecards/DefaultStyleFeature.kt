/*
 * Defines three singleton style features, each a StyleFeature carrying one of the name constants
 * from the companion object.
 */
package co.galvania.android.core.componentsv2.customcards.stylelablecards

sealed class DefaultStyleFeature: StyleFeature(DEFAULT) {
    object Default: StyleFeature(DEFAULT)
    object Focus: StyleFeature(FOCUS)
    object Error: StyleFeature(ERROR)
    companion object {
        const val DEFAULT = "default"
        const val ERROR = "error"
        const val FOCUS = "focus"
    }
}
