/*
 * A no-argument callback that has the popup's activity hide the explainer.
 */
package co.galvania.android.news.detail

internal class HideExplainerLambda(private val popup: ReactionPopupHandler) : () -> Unit {
  override fun invoke() {
      popup.activity.hideExplainer()
  }
}
