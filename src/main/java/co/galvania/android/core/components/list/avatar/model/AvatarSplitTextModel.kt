/*
 * Describes an avatar split into a top text and a bottom text, with one background color and a
 * separate text style for each half. Six companion factories, two for each color scheme, are the
 * only way to build it: one takes both texts directly, the other derives them from a Joda
 * DateTime. Every factory pairs a main style for the top text with the matching small style for
 * the bottom text.
 */
package co.galvania.android.core.components.list.avatar.model

import co.selrania.android.spencer.core.R
import co.galvania.android.core.utils.SpencerDateTimeFormat
import org.joda.time.DateTime

/**
 * Model for [Avatar]. Uses two texts to split the Avatar by color into two
 * Provides named constructors for the predefined color and style
 */
class AvatarSplitTextModel private constructor(
    val topText: CharSequence, //will be displayed on top
    val botText: CharSequence, //will be displayed on bottom
    val backgroundColorId: Int,
    val topTextStyle: Int,
    val botTextStyle: Int
) : AvatarBaseModel() {

    companion object {
        /**
         * Normal scheme: avatar_normal_bg behind the texts, avatar_normal on top and
         * avatar_normal_small below.
         */
        fun normal(topText: CharSequence, botText: CharSequence) = AvatarSplitTextModel(
            topText,
            botText,
            R.color.avatar_normal_bg,
            R.style.avatar_normal,
            R.style.avatar_normal_small
        )

        /**
         * The top text is the day number and the bottom text is the month, both formatted by
         * SpencerDateTimeFormat, so a single DateTime fills both halves.
         */
        fun normal(date: DateTime) = AvatarSplitTextModel(
            SpencerDateTimeFormat.printDayNumber(date),
            SpencerDateTimeFormat.printMonth(date),
            R.color.avatar_normal_bg,
            R.style.avatar_normal,
            R.style.avatar_normal_small
        )

        fun focus(topText: CharSequence, botText: CharSequence) = AvatarSplitTextModel(
            topText,
            botText,
            R.color.avatar_focus_bg,
            R.style.avatar_focus,
            R.style.avatar_focus_small
        )

        fun focus(date: DateTime) = AvatarSplitTextModel(
            SpencerDateTimeFormat.printDayNumber(date),
            SpencerDateTimeFormat.printMonth(date),
            R.color.avatar_focus_bg,
            R.style.avatar_focus,
            R.style.avatar_focus_small
        )

        /**
         * Highlight mirrors normal, using the avatar_highlight color and the avatar_highlight
         * styles.
         */
        fun highlight(topText: CharSequence, botText: CharSequence) = AvatarSplitTextModel(
            topText,
            botText,
            R.color.avatar_highlight_bg,
            R.style.avatar_highlight,
            R.style.avatar_highlight_small
        )

        fun highlight(date: DateTime) = AvatarSplitTextModel(
            SpencerDateTimeFormat.printDayNumber(date),
            SpencerDateTimeFormat.printMonth(date),
            R.color.avatar_highlight_bg,
            R.style.avatar_highlight,
            R.style.avatar_highlight_small
        )
    }
}
