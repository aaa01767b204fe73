/*
 * Connects sites to the app's module framework: every lifecycle hook is empty, and the active work
 * is search. onSearch keeps the search requests that carry a SiteDetailApiResponse, turns each
 * into a Site and then into a list cell through mapSitetoSearchListCell, and wraps them all in one
 * result group. fetchSearchData serves detail lookups for the Site type through SitesProvider.
 * Collaborators are resolved lazily from the Koin root scope on first access, not when the module
 * is built.
 */
package co.galvania.android.core.sites

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarImageModel
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.search.view.SearchListCell
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.core.sites.api.SiteDetailApiResponse
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.sites.search.SiteSearchModelType
import co.galvania.android.core.view.ImageView.ImageViewSource
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable

class SitesModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    override fun getModuleName(): String = "module_sites"
    override fun getThemeName(): String = "sites"
    override fun getDisplayName(): Int? = null
    override fun getAnalyticsName() = "sites"
    override fun getPermissions(): List<IModulePermission> = emptyList()
    /**
     * Only fetchSearchData reads this, so a search for site details triggers the Koin lookup.
     */
    private val siteProvider: SitesProvider by lazy { getKoin().rootScope.get<SitesProvider>() }
    /**
     * Shared builder; the click handler calls clear() before each build so parameters from an
     * earlier route do not carry over.
     */
    val spencerUriBuilder: SpencerUriBuilder by lazy { getKoin().rootScope.get<SpencerUriBuilder>() }
    val routeManager: RouteManager by lazy { getKoin().rootScope.get<RouteManager>() }

    override fun onBackground() {
    }

    override fun onLogin(isNewUser: Boolean) {
    }

    override fun onLogout() {
    }

    /**
     * Returns false for every push, so this module never claims one.
     */
    override fun onPushReceived(push: PushModel): Boolean = false

    override fun onUserInfoReceived(user: SpencerUser) {
    }

    override fun onAppLaunch() {
    }

    override fun onForeground() {
    }

    override fun onKill() {
    }

    /**
     * No card types, in-app destinations or sync streams are contributed; each getter below
     * returns null.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? = null

    override fun getInAppDestinations(): List<Any>? = null

    override fun getSyncObservable(): Observable<ModuleSyncResult>? = null

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    /**
     * The filter runs right away, but the conversion and cell building inside defer run only on
     * subscription, once per subscriber. With three requests, two of which hold
     * SiteDetailApiResponse, the result is one group of two results. With none, a group with an
     * empty result list is still emitted.
     */
    override fun onSearch(act: CoreActivity, query: String, searchRequests: List<SearchRequest>): Observable<List<SearchResultGroup>> {
        val siteRequests = searchRequests.filter { it.data is SiteDetailApiResponse }
        return Observable.defer {
            val results = siteRequests.map { searchRequest ->

                val site = (searchRequest.data as SiteDetailApiResponse).toSite()
                SearchResult(
                        searchRequest,
                        SiteSearchModelType.SITE(),
                        mapSitetoSearchListCell(
                                searchRequest,
                                site, act),
                        "sites",
                        moduleName
                )
            }
            // Emits exactly one group, titled from the core_sites_display_name string resource,
            // then completes.
            Observable.just(
                    listOf(
                            SearchResultGroup(
                                    act.getString(R.string.core_sites_display_name),
                                    SearchResultGroup.SearchResultType.MODULE_RESULT,
                                    results,
                                    null,
                                    false)
                    )
                                  )
        }
    }

    /**
     * Builds one cell: an avatar from the site's images, a title and subtitle that a search hit
     * may override, up to two action icons, and a click that opens the site detail route.
     */
    private fun mapSitetoSearchListCell(searchRequest: SearchRequest, site: Site, act: CoreActivity): SearchListCell {
        var name = site.name
        var address = site.address
        // When the site has no images, the avatar falls back to site.fallbackImage.url.
        val image = site.siteImages?.images?.firstOrNull()

        // Only the first hit is used, and its first value replaces the name when the key is
        // "name"; any other key replaces the address. Without hits or values both stay.
        searchRequest.hits.firstOrNull()?.let { hit ->
            hit.values.firstOrNull()?.let { if (hit.key == "name") name = it else address = it }
        }

        // With both phone and email set, the actions are [navigation, phone, email]; take(2) keeps
        // [navigation, phone] and reversed gives [phone, navigation], so email is dropped. With
        // only email set, the result is [email, navigation].
        return SearchListCell(
                AvatarImageModel.normal(image?.url ?: site.fallbackImage.url, R.drawable.ico_design_placeholder),
                name,
                address,
                // at most two action icons are shown, in reverse order
                arrayOf<Pair<ImageViewSource, (View) -> Boolean>?>(
                        Pair(ImageViewSource.icon(R.drawable.ico_navigation), {
                            val mapIntent = Intent(Intent.ACTION_VIEW).apply {
                                // The address is URI-encoded for the q parameter, while phone and
                                // email below go into their URIs as they are.
                                data = Uri.parse("geo:${site.latitude},${site.longitude}" + "?q=${Uri.encode(site.address)}")
                            }
                            // startActivity throws when no installed app handles the intent; the
                            // exception is logged with the module as source instead of crashing
                            // the tap.
                            try {
                                act.startActivity(mapIntent)
                            } catch (ex: Exception) {
                                ServiceProvider.get(LoggingService::class.java).log(this, ex)
                            }
                            // Each action returns true whether or not an activity was started.
                            true
                        }),
                        site.phone?.let {
                            Pair(ImageViewSource.icon(R.drawable.ico_phone), {
                                val mapIntent = Intent(Intent.ACTION_VIEW).apply {
                                    // ACTION_VIEW with a tel: URI opens a dialer, not a call.
                                    data = Uri.parse("tel:$it")
                                }
                                try {
                                    act.startActivity(mapIntent)
                                } catch (ex: Exception) {
                                    ServiceProvider.get(LoggingService::class.java).log(this, ex)
                                }
                                true
                            })
                        },
                        site.email?.let {
                            Pair(ImageViewSource.icon(R.drawable.ico_mail), {
                                val mapIntent = Intent(Intent.ACTION_VIEW).apply {
                                    // mailto: with ACTION_VIEW opens a mail composer addressed to
                                    // the site's email.
                                    data = Uri.parse("mailto:$it")
                                }
                                try {
                                    act.startActivity(mapIntent)
                                } catch (ex: Exception) {
                                    ServiceProvider.get(LoggingService::class.java).log(this, ex)
                                }
                                true
                            })
                        }
                                                      ).filterNotNull().take(2).reversed()
                                ).apply {
            // Both click arguments are ignored; the route is core/site_detail with the site id as
            // site_id.
            onClick = { _, _ ->
                routeManager.navigate(act,
                                      spencerUriBuilder.clear()
                                              .setPath("core/site_detail")
                                              .setParam("site_id", site.id)
                                              .build()
                                     )
            }

            setEnabled(IsEnabled.ENABLED_WITH_CLICK)
        }
    }

    /**
     * The same SITE model type that onSearch attaches to every result.
     */
    override fun getSearchDataMapping(): List<SearchModelType> {
        return listOf(SiteSearchModelType.SITE())
    }

    /**
     * Compares the class exactly, so only Site::class.java is served; it fetches details from the
     * url and converts them with toSite(). Any other type completes at once without emitting.
     */
    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return when (type) {
            Site::class.java -> siteProvider.requestSiteDetails(url).map { it.toSite() as T }
            else -> Observable.empty()
        }
    }

    /**
     * No search components, DI providers or setting configs are supplied.
     */
    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>>? = null

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = emptyList()

    override fun generateSettingConfigs(): List<SettingConfig> = emptyList()
}
