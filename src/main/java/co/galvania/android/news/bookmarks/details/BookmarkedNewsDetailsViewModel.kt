/*
 * Loads one bookmarked news item by URL through NewsService and turns the results into two
 * LiveData streams for a details screen: one for the page view state and one for whether the item
 * is bookmarked. setCurrentBookmarkPublicationUrl has to run first, because the bookmark toggle
 * does nothing until an item has been stored. Every network result is observed on the main
 * scheduler before any LiveData value is written. All subscriptions share one CompositeDisposable,
 * which is cleared in onCleared.
 */
package co.galvania.android.news.bookmarks.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.galvania.android.news.ISchedulersProvider
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.bookmarks.BookmarkState
import co.galvania.android.news.bookmarks.Bookmarked
import co.galvania.android.news.bookmarks.BookmarksViewState
import co.galvania.android.news.bookmarks.Error
import co.galvania.android.news.bookmarks.Loading
import co.galvania.android.news.bookmarks.NewsForbidden
import co.galvania.android.news.bookmarks.NewsNotAvailableForSpecificLanguage
import co.galvania.android.news.bookmarks.NewsNotFound
import co.galvania.android.news.bookmarks.Unbookmarked
import co.galvania.android.news.model.BookmarkedNewsItem

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.KoinComponent
import org.koin.core.inject

class BookmarkedNewsDetailsViewModel : ViewModel(), KoinComponent {

    /**
     * Assigning a non-null item stores it and maps its flags to a view state, checked in this
     * order: language first, then forbidden, then not found. A null assignment is ignored and
     * keeps the previous item. If no flag is set, the view state is left as it was, which after a
     * load is the Loading set on subscribe.
     */
    private var bookmarkedNewsItem: BookmarkedNewsItem? = null
            private set(value) {
                value?.let {
                    field = it
                    if (it.notAvailableForSpecificLanguage) {
                        mutableBookmarkedNewsDetailsViewState.value = NewsNotAvailableForSpecificLanguage(it)
                    } else if (it.forbiddenAccess) {
                        mutableBookmarkedNewsDetailsViewState.value = NewsForbidden(it)
                    } else if (it.pageNotFound) {
                        mutableBookmarkedNewsDetailsViewState.value = NewsNotFound(it)
                    }
                }
            }

    /**
     * Both dependencies are resolved lazily from Koin on first access.
     */
    private val schedulersProvider: ISchedulersProvider by inject()

    private val newsService: NewsService by inject()

    private val mutableBookmarkedNewsDetailsViewState = MutableLiveData<BookmarksViewState>()
    val bookmarkedNewsDetailsViewState: LiveData<BookmarksViewState> = mutableBookmarkedNewsDetailsViewState

    private val mutableBookmarkState = MutableLiveData<BookmarkState>()
    val bookmarkState: LiveData<BookmarkState> = mutableBookmarkState

    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Before any load the screen shows Loading and the item is assumed bookmarked, so the first
     * button press unbookmarks.
     */
    init {
        initStates()
    }

    private fun initStates() {
        mutableBookmarkedNewsDetailsViewState.value = Loading()
        mutableBookmarkState.value = Bookmarked()
    }

    /**
     * Each error carries a retry action that repeats the same lookup with the same url.
     */
    fun setCurrentBookmarkPublicationUrl(url: String) {
        compositeDisposable.add(
            newsService.getBookmarkedNewsForUrl(url)
                .observeOn(schedulersProvider.mainScheduler)
                .doOnSubscribe { mutableBookmarkedNewsDetailsViewState.value = Loading() }
                .subscribe(
                    { bookmarkedNewsItem = it },
                    { mutableBookmarkedNewsDetailsViewState.value = Error(it) { setCurrentBookmarkPublicationUrl(url) } }
                )
        )
    }

    /**
     * Toggles based on the current bookmark state; nothing happens if no item has been loaded yet
     * or the state is null.
     */
    fun onBookmarkNewsButtonClicked() {
            bookmarkedNewsItem?.let { item -> mutableBookmarkState.value?.let {
                when (it) {
                    is Bookmarked -> unbookmark(item)
                    is Unbookmarked -> bookmark(item)
                }
            } }
    }

    /**
     * Unbookmarking uses the item's selfLink, and only a success flips the state to Unbookmarked.
     * A failure shows an Error whose retry calls this again with the same item.
     */
    private fun unbookmark(bookmarkedNewsItem: BookmarkedNewsItem) {
        compositeDisposable.add(
            newsService.unbookmarkNewsItemForUrl(bookmarkedNewsItem.selfLink)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                    { response ->
                        mutableBookmarkState.value = Unbookmarked()
                    },
                    { mutableBookmarkedNewsDetailsViewState.value = Error(it) { unbookmark(bookmarkedNewsItem) } }
                )
        )
    }

    /**
     * Bookmarking again needs the item's bookmarkId; when it is null no request is made and the
     * state stays Unbookmarked.
     */
    private fun bookmark(bookmarkedNewsItem: BookmarkedNewsItem) {
        bookmarkedNewsItem.bookmarkId?.let { bookmarkId ->
            compositeDisposable.add(
                newsService.bookmarkNewsItemForId(bookmarkId)
                    .observeOn(schedulersProvider.mainScheduler)
                    .subscribe(
                        { body ->
                            mutableBookmarkState.value = Bookmarked()
                        },
                        { mutableBookmarkedNewsDetailsViewState.value = Error(it) { bookmark(bookmarkedNewsItem) } }
                    )
            )
        }
    }

    /**
     * Clearing disposes every pending request, so no callback writes to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
