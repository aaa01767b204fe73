/*
 * Exposes the news topic list to the UI as a LiveData of loading, loaded or error states, fetched
 * through an injected news service. The state is set to loading at construction, but fetching only
 * begins once refreshStates is called. That call subscribes to the service on the main scheduler
 * and sorts the topics by sortPosition before publishing them. Subscriptions are held in a
 * composite disposable that is cleared when the view model is cleared.
 */
package co.galvania.android.news.news.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.news.ISchedulersProvider
import co.galvania.android.news.api.NewsService
import co.galvania.android.news.model.NewsTopic
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsOverviewViewModel : ViewModel(), KoinComponent {

    private val newsService by inject<NewsService>()

    private val schedulersProvider by inject<ISchedulersProvider>()

    private val compositeDisposable = CompositeDisposable()

    private val liveNewsOverviewData =
        MutableLiveData<NewsOverviewState<List<NewsTopic>>>()

    val newsOverviewState: LiveData<NewsOverviewState<List<NewsTopic>>> = liveNewsOverviewData

    init {
        liveNewsOverviewData.value = NewsOverviewLoading()
    }

    private fun loadTopics() {
        compositeDisposable.add(newsService.getTopics()
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe {
                // Each new subscription, including a retry, publishes loading again first.
                liveNewsOverviewData.value = NewsOverviewLoading()
            }
            .subscribe({ topic ->
                topic.sortedBy { it.sortPosition }.toMutableList().let { sortedItems ->
                    liveNewsOverviewData.value = NewsOverviewLoaded(sortedItems)
                }
            }, { error ->
                ServiceProvider.get(LoggingService::class.java).log(this, error)
                // The retry callback calls loadTopics again, which adds a new subscription to the
                // same composite disposable.
                liveNewsOverviewData.value = NewsOverviewError(error) { loadTopics() }
            }))
    }

    fun refreshStates() {
        loadTopics()
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
