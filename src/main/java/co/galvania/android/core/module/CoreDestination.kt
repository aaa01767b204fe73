/*
 * Turns in-app navigation URIs under the "core/" prefix into screen launches. Each @Route handler
 * receives RouteOptions, returns false when there is no coreActivity or a required query parameter
 * is absent, and otherwise starts an activity or hands a new URI back to RouteManager before
 * returning true. The FAQ and privacy routes do not open a screen themselves; they build a
 * "core/website" URI with an encoded target URL, which RouteManager delivers to onOpenWebsite.
 * RouteManager and AggregatedConfig are looked up lazily from the Koin root scope, and the shared
 * spencerUriBuilder is cleared before every build so earlier paths or parameters do not leak in.
 */
package co.galvania.android.core.module

import android.content.Intent
import android.net.Uri

import co.selrania.android.utils.uri.UriBuilder
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.BaseDashboardActivity
import co.galvania.android.core.image.ImageDetailActivity
import co.galvania.android.core.image.Images
import co.galvania.android.core.profile.ProfileActivity
import co.galvania.android.core.search.CoreSearchActivity
import co.galvania.android.core.settings.SettingsActivity
import co.galvania.android.core.sites.detail.SiteDetailActivity
import co.galvania.android.core.user.detail.UserDetailActivity

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import com.obravia.android.spencer.core.user.UserProvider

import org.koin.core.KoinComponent

/**
 * Extends KoinComponent only to reach getKoin() for the two lazy lookups below; the other
 * collaborators come in through the constructor.
 */
class CoreDestination(
    val spencerConfig: SpencerConfig,
    val userProvider: UserProvider,
    val spencerUriBuilder: SpencerUriBuilder,
    val localeManager: LocaleManager
) : KoinComponent {

    companion object {
        const val ROUTE_PROFILE = "core/profile"
        const val ROUTE_PROFILE_ABOUT = "core/profile/about"
        const val ROUTE_PROFILE_FAQ = "core/profile/faq"
        const val ROUTE_PROFILE_PRIVACY = "core/profile/privacy"
        const val ROUTE_SETTINGS = "core/settings"
        const val ROUTE_SEARCH = "core/search"
        const val ROUTE_IMAGE_DETAIL = "core/image_detail"
        const val PARAM_HTTP = "http"
        const val ROUTE_HOME = "core/home"
        const val ROUTE_SITE_DETAIL = "core/site_detail"
        const val ROUTE_USER_DETAIL = "core/user_detail"
        const val PARAM_SPENCER_UUID = "spencer_uuid"
        const val ROUTE_WEBSITE = "core/website"
        const val PARAM_URL = "url"
        const val PARAM_SITE_ID = "site_id"
        const val PARAM_DASHBOARD_URI = "dashboard_uri"
        const val PARAM_DISABLE_SYNC = "disableSync"
    }

    /**
     * Lazy, so the root-scope lookup happens on first use and RouteManager only has to be
     * registered by the time a route that navigates is handled.
     */
    private val routeManager: RouteManager by lazy {
        getKoin().rootScope.get<RouteManager>()
    }

    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by lazy {
        getKoin().rootScope.get<AggregatedConfig<AggregatedConfigModel>>()
    }

    @Route(url = ROUTE_HOME)
    fun onDashboardUri(routeOptions: RouteOptions): Boolean =
        routeOptions.coreActivity?.let { activity ->
            if (aggregatedConfig.newConfigIsForced()) {
                routeManager.navigate(
                    activity,
                    spencerUriBuilder.clear().setPath("core/onboarding/fetch_aggregated_config")
                        .build()
                )
            } else {
                // A missing disableSync key falls back to the string "false", so sync stays
                // enabled; a value of "true" in any letter case turns it off, and any other string
                // such as "yes" leaves it on.
                openDashboard(
                    activity,
                    (if (routeOptions.queryParameters.containsKey(PARAM_DISABLE_SYNC))
                        routeOptions.queryParameters[PARAM_DISABLE_SYNC] as String?
                    else
                        "false").toBoolean(),
                    routeOptions.queryParameters[PARAM_DASHBOARD_URI] as String?
                )
            }
            // True is returned for both branches, so the route counts as handled even when it
            // redirects to onboarding.
            true
        } ?: false

    /**
     * Both the activity and the spencer_uuid parameter are required; the !! calls below rely on
     * that check having passed.
     */
    @Route(url = ROUTE_USER_DETAIL)
    fun onUserDetail(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null ||
            !routeOptions.queryParameters.containsKey(PARAM_SPENCER_UUID)
        ) {
            false
        } else {
            openUserDetails(
                routeOptions.coreActivity!!,
                routeOptions.queryParameters[PARAM_SPENCER_UUID]!! as String
            )
            true
        }

    @Route(url = ROUTE_WEBSITE)
    fun onOpenWebsite(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null ||
            !routeOptions.queryParameters.containsKey(PARAM_URL)
        ) {
            false
        } else {
            // The parameter is decoded first because the FAQ and privacy handlers put it through
            // Uri.encode before adding it to the route.
            val uri = Uri.parse(Uri.decode(routeOptions.queryParameters[PARAM_URL] as String?))
            // A URL without a scheme, such as "example.org/page", is rebuilt through UriBuilder
            // with PARAM_HTTP as its scheme so the VIEW intent receives a usable web address.
            val parsed: Uri = if (uri.scheme == null) {
                UriBuilder.Builder(PARAM_HTTP).setUri(uri).build()
            } else {
                uri
            }
            routeOptions.coreActivity?.startActivity(Intent(Intent.ACTION_VIEW, parsed))
            true
        }

    @Route(url = ROUTE_PROFILE)
    fun onOpenProfile(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null) false
        else {
            routeOptions.coreActivity?.startActivity(
                ProfileActivity.IntentFactory.create(routeOptions.coreActivity!!)
            )
            true
        }

    @Route(url = ROUTE_PROFILE_FAQ)
    fun onOpenProfileFaq(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null) false
        else {
            // Encoding the FAQ address stops its own "?" and "&" characters from merging into the
            // query of the core/website URI.
            val uri = spencerUriBuilder.clear()
                .setPath(ROUTE_WEBSITE)
                .setParam(
                    PARAM_URL,
                    Uri.encode(
                        spencerConfig.app.info.getFaqUrl(spencerConfig.app.company.id)
                    )
                )
                .build()
            routeManager.navigate(routeOptions.coreActivity, uri)
            true
        }

    @Route(url = ROUTE_PROFILE_PRIVACY)
    fun onOpenProfilePrivacy(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null) false
        else {
            // Unlike the FAQ URL, the policy URL also depends on the LocaleManager, so it can
            // change with the current language.
            val uri = spencerUriBuilder.clear()
                .setPath(ROUTE_WEBSITE)
                .setParam(
                    PARAM_URL,
                    Uri.encode(
                        spencerConfig.app.privacyPolicy.getPolicyUrl(
                            spencerConfig.app.company.id,
                            localeManager
                        )
                    )
                )
                .build()
            routeManager.navigate(routeOptions.coreActivity, uri)
            true
        }

    @Route(url = ROUTE_SETTINGS)
    fun onSettingsCalled(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null) false
        else {
            routeOptions.coreActivity!!.startActivity(
                SettingsActivity.IntentFactory.create(routeOptions.coreActivity!!)
            )
            true
        }

    @Route(url = ROUTE_SEARCH)
    fun onSearchCalled(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null) false
        else {
            routeOptions.coreActivity!!.startActivity(
                CoreSearchActivity.IntentFactory.create(routeOptions.coreActivity!!)
            )
            true
        }

    @Route(url = ROUTE_IMAGE_DETAIL)
    fun onImageDetailCalled(routeOptions: RouteOptions): Boolean {
        // No containsKey check is done here; a missing key and a null value both leave url null,
        // and the route then returns false.
        val url = routeOptions.queryParameters[PARAM_URL] as String?
        return if (url == null || routeOptions.coreActivity == null) false
        else {
            routeOptions.coreActivity?.startActivity(
                ImageDetailActivity.create(routeOptions.coreActivity!!, Images.Image(url, null), "screen_unknown")
            )
            true
        }
    }

    @Route(url = ROUTE_SITE_DETAIL)
    fun onSiteDetail(routeOptions: RouteOptions): Boolean =
        if (routeOptions.coreActivity == null ||
            !routeOptions.queryParameters.containsKey(PARAM_SITE_ID)
        ) {
            false
        } else {
            openSiteDetails(
                routeOptions.coreActivity!!,
                routeOptions.queryParameters[PARAM_SITE_ID]!! as String
            )
            true
        }

    /**
     * Opens the dashboard as the base of a fresh task, so Back does not return to the screens that
     * came before it.
     */
    private fun openDashboard(act: CoreActivity, disableSync: Boolean, dashboardUri: String?) {
        val intent = BaseDashboardActivity.create(act, dashboardUri, disableSync)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        // finishAffinity closes this activity and the activities under it in the task that share
        // its affinity. The launch comes afterwards, and the CLEAR_TASK flag set above also clears
        // the target task when the dashboard starts.
        act.finishAffinity()
        act.startActivity(intent)
    }

    private fun openUserDetails(
        act: CoreActivity,
        uuid: String
    ) {
        // The uuid is forwarded unchanged, so the caller's spencer_uuid value must be a String or
        // the cast in onUserDetail fails.
        val intent = UserDetailActivity.createIntent(act, uuid)
        act.startActivity(intent)
    }

    private fun openSiteDetails(
        act: CoreActivity,
        siteUuid: String
    ) {
        // The site_id value is passed on as the site UUID, with no further checks.
        val intent = SiteDetailActivity.createIntent(act, siteUuid)
        act.startActivity(intent)
    }
}
