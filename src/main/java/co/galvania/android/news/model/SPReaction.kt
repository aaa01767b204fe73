/*
 * Defines the fixed set of post reactions, each pairing a lookup key with a label, icon and text
 * color resource. The companion fixes their order, picks the first as the default and maps a key
 * back to a reaction, while iconImage gives the default a solid tinted icon.
 */
package co.galvania.android.news.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.galvania.android.core.view.ImageView.ImageViewStyle

import com.obravia.android.spencer.news.R

enum class SPReaction(val key: String, @StringRes val text: Int, @DrawableRes val icon: Int, @ColorRes val color: Int) {
    Like("like", R.string.module_companynews_reactions_like, R.drawable.img_reaction_like, R.color.reaction_like_text),
    Celebrate("celebrate", R.string.module_companynews_reactions_celebrate, R.drawable.img_reaction_celebrate, R.color.reaction_celebrate_text),
    Love("love", R.string.module_companynews_reactions_love, R.drawable.img_reaction_love, R.color.reaction_love_text),
    Inspired("inspired", R.string.module_companynews_reactions_inspired, R.drawable.img_reaction_inspired, R.color.reaction_inspired_text),
    Curious("curious", R.string.module_companynews_reactions_curious, R.drawable.img_reaction_curious, R.color.reaction_curious_text);

    // The default reaction shows a solid icon tinted with its color
    val iconImage: ImageViewStyle get() {
        // Keys are compared rather than identity; only Like passes, since default is reactions[0],
        // and every other reaction gets its own untinted icon.
        if (key == default.key) {
            return ImageViewStyle(R.drawable.ico_like_solid, color)
        }
        return ImageViewStyle(icon)
    }

    companion object {
        /**
         * This order sets both the default and the search order used by fromString.
         */
        val reactions: List<SPReaction> = listOf(Like, Celebrate, Love, Inspired, Curious)
        val default: SPReaction = reactions[0]

        /**
         * Matching is exact and case-sensitive, so "like" returns Like while "Like" returns null.
         */
        fun fromString(key: String): SPReaction? {
            for (reaction in reactions) {
                if (reaction.key == key) return reaction
            }
            return null
        }
    }
}
