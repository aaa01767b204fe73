package co.galvania.android.user.relations

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.Links
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.user.relations.api.IUserRelationsService
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * IUserRelationsProvider backed by IUserRelationsService; isStub reports false, so this is the
 * real implementation.
 */
class UserRelationsProvider(
        private val mIUserService: IUserRelationsService,
        private val mUserProvider: UserProvider
) : IUserRelationsProvider {
    override val isStub: Boolean = false

    /**
     * The same "get_colleagues" tag goes to the service call and to addApiLogic. Links are read
     * from _links, each link is fetched from its absolute url, and all pages come out as one response.
     */
    override fun getColleaguesApiResponseForUser(uuid: String): Observable<ApiResponse> {
        return ApiUtils.addApiLogic(mIUserService.getColleaguesOfUser(uuid, "get_colleagues"),
                "get_colleagues",
                Function<ApiResponse, Links> { response -> response._links },
                Function<String, Observable<ApiResponse>> { link -> mIUserService.getColleaguesOfUserForAbsoluteUrl(link, "get_colleagues") })
                .reduce { all, page -> all.apply { data = data + page.data } }.toObservable()
    }

    /**
     * Links found here are fetched straight from the service, so each later page is emitted once.
     */
    override fun getColleagueApiResponseForAbsoluteUrl(url: String): Observable<ApiResponse> {
        return ApiUtils.addApiLogic(mIUserService.getColleaguesOfUserForAbsoluteUrl(url, "get_colleagues"),
                "get_colleagues",
                Function<ApiResponse, Links> { response -> response._links },
                Function<String, Observable<ApiResponse>> { link -> mIUserService.getColleaguesOfUserForAbsoluteUrl(link, "get_colleagues") })
    }

    /**
     * Expands each response's data entries and resolves each href to a full user. Because flatMap
     * does not keep order, users may arrive in any order.
     */
    override fun getColleagueForAbsoluteUrl(url: String): Observable<SpencerUser>? =
            getColleagueApiResponseForAbsoluteUrl(url)
                    ?.flatMap { Observable.fromIterable(it.data) }
                    ?.flatMap { mUserProvider.getUserInfoForAbsoluteUrl(it.href) }

    /**
     * Same pattern as the colleague calls, using the "get_team" tag.
     */
    override fun getTeamApiResponseForAbsoluteUrl(url: String): Observable<ApiResponse> {
        return ApiUtils.addApiLogic(mIUserService.getTeamOfUserForAbsoluteUrl(url, "get_team"),
                "get_team",
                Function<ApiResponse, Links> { response -> response._links },
                Function<String, Observable<ApiResponse>> { link -> mIUserService.getTeamOfUserForAbsoluteUrl(link, "get_team") })
    }

    /**
     * Only the first request uses the uuid; later pages are fetched from their absolute urls and
     * merged with it into one response.
     */
    override fun getTeamApiResponseForUser(uuid: String): Observable<ApiResponse> {
        return ApiUtils.addApiLogic(mIUserService.getTeamOfUser(uuid, "get_team"),
                "get_team",
                Function<ApiResponse, Links> { response -> response._links },
                Function<String, Observable<ApiResponse>> { link -> mIUserService.getTeamOfUserForAbsoluteUrl(link, "get_team") })
                .reduce { all, page -> all.apply { data = data + page.data } }.toObservable()
    }

    override fun getTeamForAbsoluteUrl(url: String): Observable<SpencerUser>? =
            getTeamApiResponseForAbsoluteUrl(url)
                    ?.flatMap { Observable.fromIterable(it.data) }
                    ?.flatMap { mUserProvider.getUserInfoForAbsoluteUrl(it.href) }

}
