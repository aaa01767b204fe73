/*
 * Loads the current user's categories by paging through the category link list and then fetching
 * each linked category. The result is cached in userCategories. sync drives the whole chain.
 * userHasCategory only reads the cache, so it returns false for every id until a sync has
 * completed.
 */
package co.galvania.android.myday.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.myday.api.model.taskPublication.CategoryModel
import com.obravia.android.spencer.core.user.UserProvider
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.get

class MyDayCategoriesSyncService(private val myDayService: IMyDayService) : KoinComponent {
    /**
     * Replaced as a whole only after every page and category fetch succeeds; on any error the map
     * step never runs and the old contents stay.
     */
    val userCategories = mutableListOf<CategoryModel>()
    /**
     * Resolved through Koin on first use, which is the first call to getUserCategoriesByUrl that
     * has no href.
     */
    private val userProvider: UserProvider by lazy { get<UserProvider>() }

    fun sync(): Observable<Boolean> {
        // flatMap merges the inner streams, so the cached order follows completion order, not link
        // order.
        return getUserCategoriesByUrl().flatMap { hrefs ->
            Observable.fromIterable(hrefs)
        }.flatMap {
            getCategory(it)
        }.toList().map {
            userCategories.clear()
            userCategories.addAll(it)
            true
        }.toObservable()
    }

    // Follows the "next" links recursively and concatenates all pages.
    fun getUserCategoriesByUrl(href: String? = null): Observable<List<HrefLink>> {
        // A null href means the first page, whose path is built from the user's uuid.
        return ApiUtils.addApiLogic(myDayService.getUserCategoriesByUrl(href ?: "api/bespoke/delhaize/my-day/users/${userProvider.getUuid()}/categories"), IMyDayService.KEY_API_FETCH_USER_CATEGORIES).flatMap { response ->
            if (response._links.next != null) {
                // For example, a page with links [a, b] whose next page holds [c] produces [a, b,
                // c].
                getUserCategoriesByUrl(response._links.next).map {
                    response.data.toMutableList().plus(it)
                }
            } else {
                Observable.just(response.data)
            }
        }
    }

    /**
     * Passes the same key that the service method uses as its default name.
     */
    fun getCategory(href: HrefLink): Observable<CategoryModel> = ApiUtils.addApiLogic(myDayService.getCategory(href.href), IMyDayService.KEY_API_FETCH_CATEGORY)

    /**
     * A linear scan of the cached list.
     */
    fun userHasCategory(id: Int): Boolean = userCategories.any { it.id == id }
}
