/*
 * Builds the reaction picker popup for the news detail screen and sends its events back to the
 * activity. Each invocation creates a fresh config: icons and labels both come from
 * SPReaction.getReactions(), so popup positions and that list share one order. A picked reaction
 * hides the explainer and then goes to handleReaction, while the expand and collapse callbacks
 * toggle the reaction info in the activity.
 */
package co.galvania.android.news.detail

import android.graphics.Color
import android.util.TypedValue
import co.galvania.android.news.model.SPReaction
import com.obravia.android.spencer.news.R
import com.github.pgreze.reactions.PopupGravity
import com.github.pgreze.reactions.ReactionPopup
import com.github.pgreze.reactions.dsl.reactionConfig

internal class ReactionPopupProvider(
    private val activity: NewsDetailActivity
) : () -> ReactionPopup {

    override fun invoke(): ReactionPopup {
        val config = reactionConfig(activity) {
            // The order of this array fixes the positions later used to index
            // SPReaction.getReactions() in the text provider and the selection callback.
            reactionsIds = SPReaction.getReactions().map { it.icon }.toIntArray()
            reactionTextProvider = { activity.getLocaleString(SPReaction.getReactions()[it].text) }
            reactionSize = activity.resources.getDimensionPixelSize(R.dimen.reaction_ico_size)
            horizontalMargin = activity.resources.getDimensionPixelSize(R.dimen.spacing_m)
            verticalMargin = activity.resources.getDimensionPixelSize(R.dimen.spacing_m)
            popupGravity = PopupGravity.SCREEN_LEFT
            popupMargin = activity.resources.getDimensionPixelSize(R.dimen.spacing_m)
            popupColor = Color.WHITE
            textColor = Color.WHITE
            textBackground = context.getDrawable(R.drawable.reactions_text_bg)
            textHorizontalPadding = 0
            textVerticalPadding = 0
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 5f, activity.resources.displayMetrics
            )
        }

        return ReactionPopup(activity, config,
            { pos ->
                if (pos > -1) {
                    activity.hideExplainer()
                    activity.handleReaction(SPReaction.getReactions()[pos])
                }
                true
            },
            {
                activity.expandReactionInfo()
            }, {
                activity.collapseReactionInfo()
            })
    }
}
