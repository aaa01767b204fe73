package co.galvania.android.core.sites.api

import co.galvania.android.core.api.data.ApiResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * API Service for the [Site] API.
 */
interface ISiteApiService {

    /**
     * Requests a [Site] details by a given [id].
     */
    @GET("/api/sites/{id}")
    fun requestSiteDetailsById(@Path("id") id: String,
                            @Name name: String) : Observable<SiteDetailApiResponse>

    /**
     * Requests all [Site]s.
     */
    @GET("/api/sites")
    fun requestSites(@Name name: String) : Observable<ApiResponse>

    /**
     * Requests a list of [Site]s by a given [url].
     */
    @GET
    fun requestSitesForUri(@Url url: String,
                           @Name name: String) : Observable<ApiResponse>

    /**
     * Requests the site details for a given [url].
     */
    @GET
    fun requestSiteDetails(@Url url: String,
                           @Name name: String) : Observable<SiteDetailApiResponse>

    /**
     * Requests all [Zone]s registered for the site with the given [siteId].
     */
    @GET("/api/sites/{siteId}/zones")
    fun requestZonesForSite(@Path("siteId") siteId: String,
                           @Name name: String) : Observable<ApiResponse>

    /**
     * Requests a list of [Zone]s by a given [url].
     */
    @GET
    fun requestZonesForUri(@Url url: String,
                           @Name name: String) : Observable<ApiResponse>

    /**
     * Requests zone details for a given [url].
     */
    @GET
    fun requestZoneDetailsForUri(@Url url: String,
                                 @Name name: String) : Observable<ZoneDetailApiResponse>

    /**
     * Requests the images for a [url].
     */
    @GET
    fun requestSiteImages(@Url url: String,
                                 @Name name: String) : Observable<SiteImageApiResponse>
}
