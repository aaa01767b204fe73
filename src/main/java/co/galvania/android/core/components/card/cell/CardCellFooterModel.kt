/*
 * Describes a card footer in one of three shapes: a description only, one right-hand button, or
 * left and right buttons with their listeners.
 */
package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel

/**
 * The constructor is private, so callers build the model through the companion factories. Each
 * factory leaves its unused fields null.
 */
data class CardCellFooterModel private constructor(
    val description: String?,
    val btnLeftTitle: String?,
    val btnRightTitle: String?,
    val btnLeftListener: (() -> Unit)?,
    val btnRightListener: (() -> Unit)?
) : ComponentModel() {
    companion object {
        fun description(description: String) =
            CardCellFooterModel(description, null, null, null, null)

        /**
         * A single button always fills the right slot and leaves the left title and listener null.
         */
        fun singleButton(btnRightTitle: String, btnRightListener: () -> Unit) =
            CardCellFooterModel(null, null, btnRightTitle, null, btnRightListener)

        fun twoButton(
            btnLeftTitle: String, btnRightTitle: String,
            btnLeftListener: () -> Unit, btnRightListener: () -> Unit
        ) =
            CardCellFooterModel(null, btnLeftTitle, btnRightTitle, btnLeftListener, btnRightListener)
    }
}
