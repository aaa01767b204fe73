/*
 * Implements user search by paging through search results, turning each page into individual hits
 * and loading each user's full record. searchUser flattens addApiLogic's paged responses into
 * hits, caps them at limit, then fetches each user by href. createSearchDetailIntent opens the
 * shared search screen configured for users.
 */
package co.galvania.android.user.search.data

import android.content.Intent
import co.selrania.android.spencer.core.R
import co.galvania.android.core.api.ApiUtils.addApiLogic
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.user.search.data.api.IUserSearchService
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable

class UserSearchProvider (
    val userSearchService: IUserSearchService,
    val userProvider: UserProvider
) : IUserSearchProvider {

    override val isStub: Boolean = false

    override fun searchUser(searchTerm: String, limit: Long): Observable<SpencerUser> {
        // Pages come from addApiLogic using each response's _links and searchUserForAbsoluteUrl.
        // take(limit) caps the hits, so a limit of 5 gives at most five user lookups, and
        // concatMapEager keeps emissions in hit order.
        return addApiLogic(userSearchService.searchUser(searchTerm , "get_user_search"),
            apiCallName = "get_user_search",
            linksFunction = { it._links },
            pageFunction = { url ->
                userSearchService.searchUserForAbsoluteUrl(
                    url,
                    "get_user_search")
            }
        )
            .concatMapEager { response -> Observable.fromIterable(response.data) }
            .take(limit)
            .concatMapEager { data -> userProvider.getUserInfoForAbsoluteUrl(data.href) }
    }

    override fun createSearchDetailIntent(act: CoreActivity, query: String,  originator: String): Intent {
        // The title and placeholder are read from string resources through the passed activity.
        return SearchDetailActivity.createIntent(
            act,
            query,
            SearchModelType.SPENCER_USER(),
            act.getString(R.string.core_search_detail_user_title),
            act.getString(R.string.core_search_detail_user_placeholder),
            originator
        )
    }
}
