package co.galvania.android.core.components.list.avatar.model

import co.selrania.android.spencer.core.R

/**
 * Model for [Avatar]. Capable of showing text instead of Avatar icon
 * Provides named constructors for the predefined color and style
 */
class AvatarTextModel private constructor(
    val text: CharSequence,
    val backgroundColorId: Int,
    val textStyle: Int
) : AvatarBaseModel() {

    /**
     * The constructor is private. There is one text with a single style and no "_small" variant.
     * The orgchart palette exists only for this model.
     */
    companion object {
        fun highlight(text: CharSequence) = AvatarTextModel(
            text,
            R.color.avatar_highlight_bg,
            R.style.avatar_highlight
        )

        fun normal(text: CharSequence) = AvatarTextModel(
            text,
            R.color.avatar_normal_bg,
            R.style.avatar_normal
        )

        fun focus(text: CharSequence) = AvatarTextModel(
            text,
            R.color.avatar_focus_bg,
            R.style.avatar_focus
        )

        fun orgchart(text: CharSequence) = AvatarTextModel(
            text,
            R.color.avatar_orgchart_bg,
            R.style.avatar_orgchart
        )
    }
}
