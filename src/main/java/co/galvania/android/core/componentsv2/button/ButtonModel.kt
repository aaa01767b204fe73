/*
 * Describes a button as its text, a style resource and a width type. Instances come only from the
 * Factory helpers, and each helper pairs the text with one fixed button style.
 */
package co.galvania.android.core.componentsv2.button

class ButtonModel private constructor(
    val text: String,
    val style: Int,
    val buttonType: ButtonType
) : co.galvania.android.core.components.ComponentModel() {
    class Factory {
        companion object {
            fun normal(text: String, buttonType: ButtonType): ButtonModel {
                return ButtonModel(text, co.selrania.android.spencer.core.R.style.button_normal, buttonType)
            }

            fun focus(text: String, buttonType: ButtonType): ButtonModel {
                return ButtonModel(text, co.selrania.android.spencer.core.R.style.button_focus, buttonType)
            }

            fun highlight(text: String, buttonType: ButtonType): ButtonModel {
                return ButtonModel(text, co.selrania.android.spencer.core.R.style.button_highlight, buttonType)
            }
        }
    }

    /**
     * ButtonView uses this to choose horizontal padding, and for WIDE it also makes the button
     * full width.
     */
    enum class ButtonType {
        DEFAULT, NARROW, WIDE
    }
}
