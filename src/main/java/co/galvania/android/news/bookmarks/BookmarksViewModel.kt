/*
 * Backs the bookmarks screen: it fetches bookmarked news from NewsService, turns each item into a
 * CompanyNewsArticleModel, and publishes list states on bookmarkedNews and navigation states on
 * bookmarksViewState. Construction sets the initial states and starts the first fetch.
 * refreshStates refetches the first page, and loadNextPage follows the link kept from the last
 * response. A click reads back the BookmarkedNewsItem stored on the model to choose where to go.
 * Every subscription is added to one CompositeDisposable, which onCleared clears.
 */
package co.galvania.android.news.bookmarks

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.news.ISchedulersProvider
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.bookmarks.overview.BookmarksOverviewViewState
import co.galvania.android.news.bookmarks.overview.Empty
import co.galvania.android.news.bookmarks.overview.Loaded
import co.galvania.android.news.bookmarks.overview.LoadedNextPage
import co.galvania.android.news.component.CompanyNewsArticleModel
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent

class BookmarksViewModel : ViewModel(), KoinComponent {

    /**
     * Resolved from the Koin root scope on first use, which happens during init through
     * loadBookmarkedNews.
     */
    private val schedulersProvider : ISchedulersProvider by lazy {
        getKoin().rootScope.get<ISchedulersProvider>()
    }

    private val newsService : NewsService by lazy { getKoin().rootScope.get<NewsService>() }

    private val compositeDisposable = CompositeDisposable()

    private val mutableBookmarksViewState = MutableLiveData<BookmarksViewState>()
    private val mutableBookmarkedNews = MutableLiveData<BookmarksOverviewViewState<List<CompanyNewsArticleModel>>>()

    /**
     * Holds the next-page link from the last item mapped by either load method, and loadNextPage
     * reads it.
     */
    private var nextPageUrl: String? = null
    /**
     * Set true on subscribe and false on success; loadNextPage will not start while it is true.
     */
    private var apiCallIsInProgress: Boolean = false

    val bookmarksViewState : LiveData<BookmarksViewState>
        get() = mutableBookmarksViewState

    val bookmarkedNews : LiveData<BookmarksOverviewViewState<List<CompanyNewsArticleModel>>>
        get() = mutableBookmarkedNews

    init {
        // Must run before the first load so both LiveData hold a value before any response
        // arrives.
        initStates()
        loadBookmarkedNews()
    }

    private fun initStates() {
        mutableBookmarksViewState.value = Overview()
        mutableBookmarkedNews.value = co.galvania.android.news.bookmarks.overview.Loading()
    }

    fun refreshStates() {
        loadBookmarkedNews()
    }

    internal fun loadBookmarkedNews() {
        // Each emission destructures into an item and a next-page link, and toList gathers the
        // mapped items into one list.
        val disposable = newsService.getBookmarkedNews()
                .observeOn(schedulersProvider.mainScheduler)
                .doOnSubscribe {
                    apiCallIsInProgress = true
                    mutableBookmarkedNews.value = co.galvania.android.news.bookmarks.overview.Loading()
                }
                .map {
                    val (bookmarkedNewsItem, nextPageLink) = it
                    // Overwritten on every emission, so the link from the last item wins.
                    nextPageUrl = nextPageLink
                    return@map mapBookmarkedNewsItemToArticleModel(bookmarkedNewsItem)
                }
                .toList()
                .subscribe({
                    apiCallIsInProgress = false

                    // An empty result gives Empty instead of Loaded with an empty list.
                    if (it.isEmpty()) {
                        mutableBookmarkedNews.value = Empty()
                    } else {
                        mutableBookmarkedNews.value = Loaded(it)
                    }

                }, {
                    // Retry repeats this whole first-page load.
                    mutableBookmarkedNews.value = co.galvania.android.news.bookmarks.overview.Error(it, { loadBookmarkedNews() })
                })

        compositeDisposable.plusAssign(disposable)
    }

    private fun mapBookmarkedNewsItemToArticleModel(bookmarkedNewsItem: BookmarkedNewsItem) : CompanyNewsArticleModel {
        val companyNewsArticleModel = CompanyNewsArticleModel(
                bookmarkedNewsItem.title,
                bookmarkedNewsItem.publishedAt,
                bookmarkedNewsItem.contentMedia?.let {
                    Pair(
                            bookmarkedNewsItem.contentMedia,
                            ImageViewSource(bookmarkedNewsItem.contentMedia.signed_url, "image")
                    )
                }
        )

        // Keeps the source item on the model so onBookmarkedNewsClicked can cast it back.
        companyNewsArticleModel.datamodel = bookmarkedNewsItem
        companyNewsArticleModel.isEnabled = IsEnabled.ENABLED_WITH_CLICK

        return companyNewsArticleModel
    }

    fun onBookmarkedNewsClicked(companyNewsArticleModel: CompanyNewsArticleModel) {
        // A model whose datamodel is not a BookmarkedNewsItem makes the cast yield null, and the
        // click does nothing.
        val bookmarkedNewsItem: BookmarkedNewsItem? = companyNewsArticleModel.datamodel as? BookmarkedNewsItem

        if (bookmarkedNewsItem != null) {
            // Checks run in order, and the first match wins. For example, with no newsItem and
            // both forbiddenAccess and pageNotFound set, the result is NewsForbidden. If no flag
            // is set, no state is emitted.
            if (bookmarkedNewsItem.newsItem != null) {
               mutableBookmarksViewState.value = NewsDetails(bookmarkedNewsItem.newsItem)
            } else {
                if (bookmarkedNewsItem.forbiddenAccess) {
                    mutableBookmarksViewState.value = NewsForbidden(bookmarkedNewsItem)
                } else if (bookmarkedNewsItem.notAvailableForSpecificLanguage) {
                    mutableBookmarksViewState.value = NewsNotAvailableForSpecificLanguage(bookmarkedNewsItem)
                } else if (bookmarkedNewsItem.pageNotFound) {
                    mutableBookmarksViewState.value = NewsNotFound(bookmarkedNewsItem)
                }
            }
        }
    }

    fun onBookmarkedNewsReceived(newsItem: NewsItem) {
        // Forwards the item to the service's shared subject for its other subscribers.
        newsService.newsItemPublishSubject.onNext(newsItem)
    }

    fun loadNextPage() {
        // With no stored link or a request still running, the call is dropped. For example, two
        // quick scroll triggers start only one request.
        if (nextPageUrl != null && !apiCallIsInProgress) {
            loadNextPageNews(nextPageUrl!!)
        }
    }

    private fun loadNextPageNews(url: String) {
        val disposable = newsService.getBookmarkedNewsByUrl(url)
                .observeOn(schedulersProvider.mainScheduler)
                .doOnSubscribe {
                    apiCallIsInProgress = true
                }
                .map {
                    val (bookmarkedNewsItem, nextPageLink) = it
                    nextPageUrl = nextPageLink
                    return@map mapBookmarkedNewsItemToArticleModel(bookmarkedNewsItem)
                }
                .toList()
                .subscribe({
                    apiCallIsInProgress = false

                    // Only the new page's items are posted, and an empty page posts nothing.
                    if (it.isNotEmpty()) {
                        mutableBookmarkedNews.value = LoadedNextPage(it)
                    }

                }, {
                    // Retry reloads from the first page, not this URL.
                    mutableBookmarkedNews.value = co.galvania.android.news.bookmarks.overview.Error(it, { loadBookmarkedNews() })
                })

        compositeDisposable.plusAssign(disposable)
    }

    override fun onCleared() {
        // Disposes pending requests so their callbacks no longer write to the LiveData.
        compositeDisposable.clear()
        super.onCleared()
    }
}
