package co.galvania.android.news.detail

import android.view.View
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.news.model.NewsItem

/**
 * Handles the click on a linked news item in the news detail.
 */
internal class LinkedNewsClickLambda(
    private val linkedNewsItem: NewsItem,
    private val linkedNewsList: List<NewsItem>,
    private val activity: NewsDetailActivity,
    private val newsData: NewsItem
) : (View, Int) -> Unit {

  /**
   * Open detail for linked news and track the click.
   *
   * @param view Current linked news view.
   * @param position Position of linked news item.
   */
  override fun invoke(view: View, position: Int) {
    // The builder belongs to the activity and is shared, so it is cleared first to keep earlier
    // params out. is_public comes from the current item, not the linked one.
    activity.spencerUriBuilder.clear().setPath("module_companynews/item_detail")
        .setParam("news_item_id", linkedNewsItem.id.toString())
        .setParam("is_public", newsData.isPublic.toString())

    val uri = activity.spencerUriBuilder.build()
    // The cast throws a ClassCastException if the activity is not a CoreActivity.
    activity.routeManager.navigate(activity as CoreActivity, uri)

    // publication_id is the item being viewed; linked_content_id is the item that was opened.
    activity.eventHubManager.sendEvent(activity.applicationContext, "news", "linked_content_show",
        mapOf("publication_id" to activity.newsId,
            "linked_content_type" to "news",
            "linked_content_id" to linkedNewsItem.id)
    )
  }
}
