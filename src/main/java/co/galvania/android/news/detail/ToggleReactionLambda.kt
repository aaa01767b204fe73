package co.galvania.android.news.detail

import co.galvania.android.news.model.SPReaction

/**
 * Sets the default reaction when there is none, otherwise removes the current one.
 */
internal class ToggleReactionLambda(private val popup: ReactionPopupHandler) : (() -> Unit) {

  override fun invoke() {
    when (popup.activity.currentReaction) {
      // With no reaction the default is set; any existing reaction is cleared, not replaced by the
      // default.
      null -> popup.activity.handleReaction(SPReaction.default)
      else -> popup.activity.handleReaction(null)
    }
  }
}
