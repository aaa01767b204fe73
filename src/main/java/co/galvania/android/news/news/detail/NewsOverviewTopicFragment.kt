/*
 * Shows a paged feed of news articles for one topic, or the user's own feed when no usable topic
 * id was given. `create` stores the topic in the arguments, and `onViewCreated` builds a
 * `LazyLoadingAdapter` from two inputs: a first-page `Single` and `loadPage`, which fetches each
 * following page by URL. Every page resolves each listed entry into a light article, then maps it
 * to a clickable article model. While the view lives, items pushed through the service's publish
 * subject replace matching rows in place. Tapping a row routes to the in-app detail screen or to a
 * website.
 */
package co.galvania.android.news.news.detail

import android.net.Uri
import android.os.Bundle
import android.view.View

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.app.AnalyticsTrackerType
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.app.DetailTracker
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.loading.LoadingListCell
import co.galvania.android.core.components.tag.TagModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.data.collection.LazyLoadingAdapter
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.component.CompanyNewsArticleModel
import co.galvania.android.news.component.CompanyNewsHeaderModel
import co.galvania.android.news.model.CommentingType
import co.galvania.android.news.model.NewsItem

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.news.R

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.news_overview_topic_fragment.*

import org.koin.android.ext.android.inject

class NewsOverviewTopicFragment : CoreFragment(R.layout.news_overview_topic_fragment) {

    companion object {
        private const val REQUEST_ID_NEWS_DETAIL = 2501
        private const val KEY_TOPIC_ID = "KEY_TOPIC_ID"
        private const val KEY_TOPIC_NAME = "KEY_TOPIC_NAME"

        private const val FIXED_ASPECT_RATIO = 1f
        /**
         * When false, articles keep the order of the page's data list; when true, they are sorted
         * ascending by `publishedAt`.
         */
        private const val SORT_NEWS_BY_DATE = false
        private const val USE_LIGHT_MODE = true
        private const val HIGHLIGHT_FIRST_ITEM = false

        @JvmStatic
        fun create(
            newsTopicId: Int?,
            newsTopicName: String,
            entryPoint: GenericAnalyticsEntryPoint
        ): NewsOverviewTopicFragment {
            return NewsOverviewTopicFragment().apply {
                arguments = Bundle().also { bundle ->
                    newsTopicId?.let { bundle.putInt(KEY_TOPIC_ID, it) }
                    bundle.putString(KEY_TOPIC_NAME, newsTopicName)
                }
            }
        }
    }
    /* region Analytics Tracker */

    override val analyticsTrackerTrackerType: AnalyticsTrackerType get() {
        // String templates turn a null id or name into the text "null" rather than failing.
        return DetailTracker("$topicId", "$topicName", "")
    }

    override val useDefaultTracker: Boolean get() = false
    override val moduleAnalyticsName: String get() = "company_news"
    override fun getScreenName(): String = "news_topic_detail"

    /* endregion */

    private val topicId by lazy { arguments?.getInt(KEY_TOPIC_ID) }
    private val topicName by lazy { arguments?.getString(KEY_TOPIC_NAME) }

    internal val newsService: NewsService by inject()

    /**
     * Only a topic id that is neither null nor 0 selects the topic's first page; for example, id 0
     * falls back to `getMyNewsFeed`. Being lazy, the same Observable is reused when a retry
     * rebuilds the adapter.
     */
    private val firstNewsObservable by lazy {
        (topicId.takeIf { it != null && it != 0 }?.let {
            newsService.getFirstNewsPageForTopic(it)
        } ?: newsService.getMyNewsFeed()).subscribeOn(Schedulers.io())
    }

    val routeManager: RouteManager by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()

    /**
     * Assigned in `initRecyclerView` before the publish-subject subscription starts, so
     * `updateNewsItem` always sees it set.
     */
    private lateinit var adapter: LazyLoadingAdapter<ComponentModel>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Called from `onViewCreated` or a retry click, when the fragment is attached, so the
        // non-null assertion holds there.
        val context = context!!
        // Joins the library's list templates with the two news layouts, so the adapter can inflate
        // every model type this screen emits.
        val templates = listOf(
            ComponentLibrary.listComponents,
            listOf<Pair<Int, Class<out ComponentModel>>>(
                R.layout.list_cell_company_news_header to CompanyNewsHeaderModel::class.java,
                R.layout.list_cell_company_news_article to CompanyNewsArticleModel::class.java
            )
        ).flatten()

        // The adapter subscribes to `initialSingle` for the first page, then passes the returned
        // next link to `loadPage` for more.
        adapter = LazyLoadingAdapter(
            context,
            templates,
            recyclerView = requireView().findViewById(R.id.lst_news_topic_feed),
            initialSingle = loadFirstPage(firstNewsObservable),
            nextFunction = ::loadPage,
            loadingCell = LoadingListCell(),
            errorCell = getErrorCell()
        )
        // Attaches the same RecyclerView that was passed to the adapter above.
        lst_news_topic_feed.adapter = adapter

        // Keeps rows current when an item changes elsewhere; the subscription is tied to the
        // lifecycle and also tracked in `compositeDisposable`.
        newsService.newsItemPublishSubject
            .bindOnLifecycle(this)
            .subscribe { updateNewsItem(it) }
            .also { compositeDisposable += it }
    }

    /**
     * Uses only the first response from the source and resolves each entry's `href` into a light
     * article. `concatMapEager` runs those requests concurrently but still emits results in the
     * order of `apiResponse.data`. The result pairs the page's next link with its models, and it
     * also drives the loading, empty and error views.
     */
    private fun loadFirstPage(observable: Observable<ApiResponse>): Single<Pair<String?, List<ComponentModel>>> {
        return observable
            .bindOnLifecycle(this)
            .firstOrError()
            .flatMap { apiResponse ->
                Observable
                    .fromIterable(apiResponse.data)
                    .concatMapEager { newsService.getNewsDetailForUrlLight(it.href) }
                    .toList()
                    .map { newsArticles ->
                        if (SORT_NEWS_BY_DATE) newsArticles.sortedBy { newsItem -> newsItem.publishedAt } else newsArticles
                    }
                    .map {
                        it.map<NewsItem, ComponentModel> { newsItem ->
                            mapNewsItemToArticleModel(newsItem).apply {
                                this.datamodel = newsItem
                            }
                        }
                    }
                    .map { componentsList ->
                        if (componentsList.isNotEmpty()) {
                            // A spacer goes in front only when there are articles, so three
                            // articles become a list of four, while an empty page stays empty.
                            componentsList.toMutableList()
                                .apply { context?.let { add(0, SpaceModel.Inline.L(it)) } }
                                .toList()
                        } else {
                            componentsList
                        }
                    }
                    .map { Pair(apiResponse._links.next, it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The loading view shows as soon as the adapter subscribes and hides in
                // `doFinally`.
                loading_view.apply {
                    visibility = View.VISIBLE
                    startAnimation()
                }
            }
            .doOnError {
                onError(it)
            }
            .doOnSuccess {
                // An empty first page shows the empty view in place of a blank list.
                if (it.second.isEmpty()) {
                    empty_view.show()
                }
            }
            .doFinally {
                // `doFinally` runs after success, error or disposal, and the null checks cover a
                // view that is already gone.
                loading_view?.stopAnimation()
                loading_view?.visibility = View.GONE
            }
    }

    /**
     * Loads a later page the same way as the first, but adds no spacer and does not touch the
     * loading or empty views.
     */
    private fun loadPage(url: String): Single<Pair<String?, List<ComponentModel>>> {
        return newsService
            .getNewsPageForUrl(url)
            .bindOnLifecycle(this)
            .firstOrError()
            .flatMap { apiResponse ->
                Observable
                    .fromIterable(apiResponse.data)
                    .concatMapEager { newsService.getNewsDetailForUrlLight(it.href) }
                    .toList()
                    .map { newsArticles ->
                        if (SORT_NEWS_BY_DATE) newsArticles.sortedBy { newsItem -> newsItem.publishedAt } else newsArticles
                    }
                    .map { it.map<NewsItem, ComponentModel> { model -> mapNewsItemToArticleModel(model) } }
                    .map { Pair(apiResponse._links.next, it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                onError(it)
            }
    }

    /**
     * Each article model carries its `NewsItem` as `datamodel`, so `updateNewsItem` can find it by
     * id. Media, when present, is paired with an image source built from its signed URL.
     */
    internal fun mapNewsItemToArticleModel(newsItem: NewsItem): CompanyNewsArticleModel {
        return CompanyNewsArticleModel(
            title = newsItem.title,
            timeStamp = newsItem.publishedAt,
            media = newsItem.contentMedia?.let { media ->
                media to ImageViewSource(media.signed_url, "image")
            },
            fixedAspectRation = FIXED_ASPECT_RATIO
        ).also { model ->
            model.datamodel = newsItem
            model.enabled = IsEnabled.ENABLED_WITH_CLICK
            model.onClick = { _, _ -> openDetail(newsItem) }
        }
    }

    private fun mapNewsItemToHeaderModel(newsItem: NewsItem): CompanyNewsHeaderModel {
        return CompanyNewsHeaderModel(
            media = newsItem.contentMedia,
            timeStamp = newsItem.publishedAt,
            leftCounterImage = when {
                newsItem.likeable && newsItem.likedByUser -> ImageViewSource(ImageViewStyle(R.drawable.ico_like_solid, R.color.icons_highlight))
                newsItem.likeable -> ImageViewSource(ImageViewStyle(R.drawable.ico_like, R.color.icons))
                else -> null
            },
            leftCount = if (newsItem.likeable) newsItem.likeCount else null,
            rightCounterImage = when {
                newsItem.commentingType == CommentingType.INTERNAL -> ImageViewSource(ImageViewStyle(R.drawable.ico_message, R.color.icons))
                else -> null
            },
            rightCount = if (newsItem.commentingType == CommentingType.INTERNAL) newsItem.commentCount else null,
            title = newsItem.title,
            tags = newsItem.topics.map {
                TagModel(it.getName(context), TagModel.State.HIGHLIGHT)
            }
        ).apply {
            datamodel = newsItem
            enabled = IsEnabled.ENABLED_WITH_CLICK
            onClick = { _, _ -> openDetail(newsItem) }
        }
    }

    /**
     * The retry listener rebuilds the adapter, which reloads the feed from the first page.
     */
    private fun onError(error: Throwable) {
        showError(internal_error_view, error, View.OnClickListener { initRecyclerView() })
    }

    /**
     * Navigation needs a `CoreActivity`; without one, the click does nothing.
     */
    private fun openDetail(newsItem: NewsItem) {
        context?.asCoreActivity()?.let { activityContext ->

            when (newsItem.isPublic) {
                // Non-public items open the in-app detail route, keyed by item id.
                false -> {
                    spencerUriBuilder
                        .clear()
                        .setPath("module_companynews/item_detail")
                        .setParam("news_item_id", newsItem.id.toString())
                        .setParam("is_public", newsItem.isPublic.toString())
                    // The entry point is set on the builder after the parameters and before
                    // `build`, so it is part of the built URI.
                    spencerUriBuilder.specifyActivityEntryPoint(GenericAnalyticsEntryPoint.OVERVIEW)
                    routeManager.navigate(activityContext, spencerUriBuilder.build())
                }
                // Public items open their `remoteUrl` in the website route. The URL is encoded so
                // that it travels as a single parameter value.
                true -> {
                    spencerUriBuilder
                        .clear()
                        .setPath("core/website")
                        .setParam("url", Uri.encode(newsItem.remoteUrl))
                        .run { routeManager.navigate(activityContext, build()) }
                }
            }
        }
    }

    private fun updateNewsItem(newNewsItem: NewsItem) {
        // The search runs on the adapter's collection by item id, not by position, so it finds the
        // row even with a leading spacer.
        val removeIndex = adapter.getInitialCollection().indexOfFirst { it.datamodel is NewsItem && (it.datamodel as NewsItem).id == newNewsItem.id }
        // The updated item may not be part of this feed
        if (removeIndex == -1) return
        // The replacement is mapped with the same article mapping as the feed, so it keeps the
        // click handler and `datamodel`.
        val model = mapNewsItemToArticleModel(newNewsItem)

        // Swapping at the same index and notifying a change rebinds only that row and keeps the
        // scroll position.
        adapter.getInitialCollection().removeAt(removeIndex)
        adapter.getInitialCollection().add(removeIndex, model)
        adapter.notifyItemChanged(removeIndex)
    }

    /**
     * The error row shows a refresh icon; of the four padding values, only the last is non-zero.
     */
    private fun getErrorCell(): ComponentModel {
        val message = getString(R.string.module_companynews_detail_social_commentbox_error)
        return ListCellBasicModel(
            title = message,
            image = ImageViewSource(ImageViewStyle(R.drawable.ico_refresh, R.color.icons_highlight))
        ).also {
            it.paddingModel = PaddingModel(0f, 0f, 0f, 16f)
        }
    }
}
