/*
 * Loads sites and their zones from the REST service as model objects, using RxJava Observables.
 * Each listing call goes through ApiUtils.addApiLogic with a name string matching the @Name
 * argument. Zone listings, and the listing call inside requestSites, also pass a function that
 * reads _links and a function that requests a given URI. Each listed item's href is then fetched
 * for details, mapped with toSite or toZone, and the results are gathered into one list. The sites
 * stream is built once and shared, while zone and single-site lookups start new requests on every
 * call.
 */
package co.galvania.android.core.sites

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.sites.api.ISiteApiService
import co.galvania.android.core.sites.api.SiteDetailApiResponse
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.sites.model.Zone

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.api.IUserService

import io.reactivex.Observable

/**
 * Provides a way to get all required [Site]s and corresponding [Zone]s.
 */
class SitesProvider(private val userApiService: IUserService,
                    private val sitesApiService: ISiteApiService,
                    private val userProvider: UserProvider) {

    /**
     * All [Site]s, requested once and shared.
     */
    val sites: Observable<List<Site>> by lazy {
        // The chain is built on first access of sites, and the same Observable is returned from
        // then on; share lets subscribers present at the same time reuse one run, while a
        // subscriber arriving after completion starts a new run.
        requestAllSites()
    }

    /**
     * Requests all [Site]s.
     */
    private fun requestAllSites(): Observable<List<Site>> {
        // flatMap does not keep order, so the list follows the order in which detail requests
        // finish, not listing order; toList emits only once all requests complete, and any single
        // failure errors the whole stream.
        return requestSites()
                        .flatMap { Observable.fromIterable(it.data) }
                        .flatMap { requestSiteDetails(it.href) }
                        .map { it.toSite() }
                        .toList()
                        .toObservable()
                        .share()
    }

    /**
     * Requests [Site]s by pagination.
     */
    private fun requestSites() : Observable<ApiResponse> {
        // The first request is for the "sites" listing; the two lambdas give addApiLogic the links
        // of a response and a way to request a URI found in them, using requestSitesForUri.
        return ApiUtils.addApiLogic(sitesApiService.requestSites("sites"),
                        "sites",
                        { apiResponse -> apiResponse._links},
                        { uri -> requestSitesForUri(uri) })
    }

    /**
     * Requests a [Site] by its id.
     */
    fun requestSiteDetailForId(id: String) : Observable<Site> {
        // Fetches one site directly by id instead of by link, mapping each details response to a
        // Site.
        return ApiUtils.addApiLogic(sitesApiService.requestSiteDetailsById(id, "site_details"),
                        "site_details")
                .map { it.toSite() }
    }

    /**
     * Requests a list of [Site]s by the given [uri].
     */
    private fun requestSitesForUri(uri: String) : Observable<ApiResponse> {
        // Follow-up request for a URI taken from the _links of a sites response, wrapped with the
        // same "sites" name.
        return ApiUtils.addApiLogic(sitesApiService.requestSitesForUri(uri, "sites"),
                        "sites")
    }

    /**
     * Requests a [Site] by the given link [uri].
     */
    fun requestSiteDetails(uri: String) : Observable<SiteDetailApiResponse> {
        // Used by requestAllSites for every listed href, and callable on its own with a details
        // link.
        return ApiUtils.addApiLogic(sitesApiService.requestSiteDetails(uri, "site_details"),
                        "site_details")
    }

    /**
     * Requests all [Zone]s registered for the [Site] with the given [siteId].
     */
    fun requestZonesForSite(siteId: String) : Observable<List<Zone>> {

        // Same shape as requestAllSites but not cached: every call repeats the listing,
        // link-follow and per-zone detail requests, and zone order follows completion order.
        return ApiUtils.addApiLogic(sitesApiService.requestZonesForSite(siteId, "get_site_zones"),
                        "get_site_zones",
                        { apiResponse -> apiResponse._links },
                        { uri -> ApiUtils.addApiLogic(sitesApiService.requestZonesForUri(uri, "get_site_zones"),
                                "get_site_zones") })
                .flatMapIterable { it.data }
                .flatMap { ApiUtils.addApiLogic(sitesApiService.requestZoneDetailsForUri(it.href, "get_site_zone_details"),
                        "get_site_zone_details") }
                .map { it.toZone() }
                .toList()
                .toObservable()
    }
}
