/*
 * Plugs the absences feature into the host app as a module. At launch it registers two context
 * resolvers, for "holiday" and "circumstantial". Each one replaces the serialized "absence_type"
 * entry of its input with the detail fetched from that entry's href. Pushes that carry an absence
 * type group id and config id become notifications keyed on that pair. Sync runs absence sync
 * first and approval sync after it. The menu gets one item per absence type group that has an
 * entry in the module's custom configuration. Most lifecycle and search hooks do nothing or return
 * null or empty.
 */
package co.galvania.android.absence

import android.content.Context

import co.selrania.android.kotlin.getDrawableResourceId
import co.selrania.android.kotlin.getString
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.api.responsev2.AbsenceTypeDetailApiResponse
import co.galvania.android.absence.approval.AbsenceApprovalProvider
import co.galvania.android.absence.approval.card.ApprovalCard
import co.galvania.android.absence.approval.destination.AbsenceApprovalDestination
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.extensions.example
import co.galvania.android.core.extensions.getFormattedRoute
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.notification.NotificationManager
import co.galvania.android.core.notification.showOrUpdateUniqueNotification
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.provider.ContextProvider
import com.obravia.android.spencer.core.data.provider.IContextResolver
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

/**
 * The module's dependencies come from its koin container, and its menu items and resolvers read
 * data from the providers held there.
 */
class AbsenceModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * These providers are looked up in koin only on first access, so the container must hold their
     * definitions by the time a resolver, the sync or the menu first touches them.
     */
    private val absenceProviderV2: AbsenceProviderV2 by lazy { this.koin.get<AbsenceProviderV2>() }
    private val absenceTypeProvider: AbsenceTypeProvider by lazy { this.koin.get<AbsenceTypeProvider>() }
    private val approvalProvider: AbsenceApprovalProvider by lazy { this.koin.get<AbsenceApprovalProvider>() }
    private val notificationManager: NotificationManager by lazy { this.koin.get<NotificationManager>() }
    private val contextProvider: ContextProvider by lazy { this.koin.get<ContextProvider>() }

    /**
     * The same "module_absences" prefix starts the routes in the menu item uris and in the example
     * pushes.
     */
    override fun getModuleName(): String = "module_absences"

    override fun getThemeName(): String = ""

    override fun getDisplayName(): Int? = R.string.module_absences_display_name

    override val isReactNativeModule: Boolean = true

    /**
     * Both resolvers have the same body and differ only in their context type, so any change to
     * one must be made to the other as well.
     */
    override fun onAppLaunch() {
        contextProvider.registerContextResolver(object : IContextResolver {
            override fun getContextType(): String = "holiday"

            override fun resolveContext(input: HashMap<String, Any>): Observable<HashMap<String, Any>> {

                // The "absence_type" value arrives as an untyped map from the input, so it is
                // turned back into a JSON string and then parsed again into a typed proxy.
                val gsonParser = GsonParser.singleton
                val absenceTypeJson = gsonParser.GsonDataToString(input["absence_type"])
                var absenceTypeApiObject: HateosPropertyProxy<AbsenceTypeDetailApiResponse>? = null
                // If the conversion yields null, parsing is skipped and absenceTypeApiObject stays
                // null, so the non-null assertion further down throws.
                if (absenceTypeJson != null) {
                    try {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // HateosPropertyProxy<AbsenceTypeDetailApiResponse>, which Gson needs in
                        // order to build the nested response type.
                        absenceTypeApiObject = gsonParser.gson.fromJson(absenceTypeJson, object : TypeToken<HateosPropertyProxy<AbsenceTypeDetailApiResponse>>() {}.type)
                    } catch (e: Exception) {
                        // A parse failure is logged and handed back as an error observable.
                        ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                        return Observable.error<HashMap<String, Any>>(e)
                    }
                }

                // The input must hold an "absence_type" with an href; the non-null assertions
                // throw otherwise, before any request is made. The absolute href is fetched as-is.
                return ApiUtils.addApiLogic(absenceTypeProvider.absenceApiService.getAbsenceTypeDetailForAbsoluteUrl(absenceTypeApiObject!!.href!!, "get_absence_type_detail"), "get_absence_type_detail").map {
                    // The caller's own map is changed in place and returned, with the raw entry
                    // swapped for the fetched response; all other keys stay as they were.
                    input.put("absence_type", it)
                    input
                } as Observable<HashMap<String, Any>>

            }
        })

        // This resolver handles "circumstantial" contexts the same way as the "holiday" one: log
        // and error on a parse failure, throw on a missing href, otherwise fetch and put the
        // result in place.
        contextProvider.registerContextResolver(object : IContextResolver {
            override fun getContextType(): String = "circumstantial"

            override fun resolveContext(input: HashMap<String, Any>): Observable<HashMap<String, Any>> {

                val gsonParser = GsonParser.singleton
                val absenceTypeJson = gsonParser.GsonDataToString(input["absence_type"])
                var absenceTypeApiObject: HateosPropertyProxy<AbsenceTypeDetailApiResponse>? = null
                if (absenceTypeJson != null) {
                    try {
                        absenceTypeApiObject = gsonParser.gson.fromJson(absenceTypeJson, object : TypeToken<HateosPropertyProxy<AbsenceTypeDetailApiResponse>>() {}.type)
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                        return Observable.error<HashMap<String, Any>>(e)
                    }
                }

                // As in the holiday resolver, this throws before any request if the proxy or its
                // href is missing, and the absolute href is fetched unchanged.
                return ApiUtils.addApiLogic(absenceTypeProvider.absenceApiService.getAbsenceTypeDetailForAbsoluteUrl(absenceTypeApiObject!!.href!!, "get_absence_type_detail"), "get_absence_type_detail").map {
                    input.put("absence_type", it)
                    input
                } as Observable<HashMap<String, Any>>
            }
        })
    }

    override fun onBackground() {
        // nothing to do here
    }

    override fun onLogin(isNewUser: Boolean) {
        // nothing to do here
    }

    override fun onLogout() {
        // nothing to do here
    }

    override fun onForeground() {
        // nothing to do here
    }

    override fun onKill() {
        // nothing to do here
    }

    /**
     * Builds the module's one DI provider from the app context, the current module config and
     * userSettings.
     */
    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> = listOf(AbsenceModuleDI(appContext, getConfig(), userSettings))

    /**
     * Read from the type provider once, on first use, and kept for the life of the module; every
     * later menu build uses the list from that first read.
     */
    private val absenceTypeGroups: ArrayList<AbsenceTypeGroup> by lazy {
        absenceTypeProvider.types
    }

    /**
     * Shows a notification only when the push has both extras and a uri. For example, group id
     * "1", config id "holiday" and a uri give a notification keyed "1 - holiday" that opens the
     * uri with both ids as params, and the method returns true. If any of the three is null,
     * nothing is shown and it returns false.
     */
    override fun onPushReceived(push: PushModel): Boolean {

        val absenceTypeGroupId = push.extraData?.get("absence_type_group_id")
        val absenceTypeGroupConfigId = push.extraData?.get("absence_type_group_config_id")
        val deeplink = push.uri?.getFormattedRoute()

        return absenceTypeGroupId?.let { groupId ->
            absenceTypeGroupConfigId?.let { configId ->
                deeplink?.let { uri ->
                    val spencerNotificationBuilder = notificationManager.createNotification(push)
                    spencerNotificationBuilder.uriBuilder.setPath(uri).setParam("absence_type_group_id", groupId).setParam("absence_type_group_config_id", configId)
                    // The key is built only from the group and config ids, so later pushes for the
                    // same pair use the same notification key.
                    spencerNotificationBuilder.showOrUpdateUniqueNotification("$groupId - $configId")
                    true
                }
            }
        } ?: false
    }

    /**
     * Approval sync is subscribed only once absence sync emits. An error in absence sync ends the
     * chain before approvals run. Each approval result is wrapped in a ModuleSyncResult under the
     * "absences" key.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult>? {

        return absenceProviderV2.sync()
                .toObservable()
                .flatMap { approvalProvider.syncAbsenceApprovals() }
                .map { ModuleSyncResult(this, "absences", it) }
    }

    /**
     * Returning null means this module offers no live sync.
     */
    override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? = null

    /**
     * Maps the "card_absence_approval" card type to the shared card_cell layout and ApprovalCard
     * as its class.
     */
    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<*>>>>? = hashMapOf("card_absence_approval" to Pair(R.layout.card_cell, ApprovalCard::class.java))

    /**
     * Returns an empty list when the config has no "supported_absence_type_groups" map. When that
     * map exists but matches no group, the takeIf turns the empty result into null.
     */
    override fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem>? {

        var itemsList: List<MenuListItem>? = emptyList()

        // A config that is not a LinkedTreeMap fails the safe cast and gives null, which is
        // treated the same as a missing config.
        val configs: LinkedTreeMap<String, Any>? = getConfig()?.data?.custom_configuration?.get("supported_absence_type_groups") as? LinkedTreeMap<String, Any>
        if (configs != null) {
            itemsList = absenceTypeGroups.mapNotNull { absenceTypeGroup ->
                // a group without configuration gets no menu item
                val config = configs[absenceTypeGroup.configId] as? LinkedTreeMap<String, Any> ?: return@mapNotNull null
                // These casts are not safe casts. A config entry that lacks "translation_prefix"
                // or "icon_name", or holds a non-string value, throws and ends the whole menu
                // build.
                val translationPrefix = config["translation_prefix"] as String
                val iconName = config["icon_name"] as String

                val titleResource = prefixToMenuItemRes(translationPrefix)
                val descriptionResource = prefixToMenuItemDescriptionRes(translationPrefix)
                val drawableRes = context.getDrawableResourceId(iconName)
                val keywordResName = context.getString("${translationPrefix}_menu_item_overview_keywords")
                val keywords = keywordResName?.split(";;") ?: emptyList()

                // The builder is shared by every group in the loop, so it is cleared first. This
                // way each uri holds only the current group's path and params.
                val uri = spencerUriBuilder
                        .clear()
                        .setPath("module_absences/overview_absences")
                        .setParam("translation_prefix", translationPrefix)
                        .setParam("absence_type_group_id", absenceTypeGroup.id)
                        .setParam("absence_type_group_config_id", absenceTypeGroup.configId)
                        .build()

                // The keyword string id is looked up by name when the menu is built. Android's
                // getIdentifier returns 0 when no such string resource exists.
                MenuListItem(drawableRes,
                        iconName,
                        titleResource,
                        descriptionResource,
                        MenuListItemKeyword(context.resources.getIdentifier("${translationPrefix}_menu_item_overview_keywords", "string", context.packageName)),
                        context.resources.getIdentifier("${translationPrefix}_menu_item_overview_keywords", "string", context.packageName),
                        uri,
                        absenceTypeGroup.id)
            }.toList().takeIf { it.isNotEmpty() }
        }
        return itemsList
    }

    /**
     * This module adds no settings.
     */
    override fun generateSettingConfigs(): List<SettingConfig>? {
        return emptyList()
    }

    /**
     * Adds the absence and approval screens as in-app destinations.
     */
    override fun getInAppDestinations(): List<Any>? = listOf(
            AbsenceDestination(),
            AbsenceApprovalDestination())

    override fun getAnalyticsName(): String = "absence"

    /**
     * These search hooks are left out: the two mappings return null, fetchSearchData emits nothing
     * and completes, and onSearch returns null.
     */
    override fun getSearchDataMapping(): List<SearchModelType?>? {
        return null
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>?>? {
        return null
    }

    override fun <T> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    override fun onSearch(act: CoreActivity, query: String, searchRequests: MutableList<SearchRequest>): Observable<MutableList<SearchResultGroup>>? {
        return null
    }

    override fun onUserInfoReceived(user: SpencerUser) {
        /*
            nothing to do here
         */
    }

    override fun getPermissions(): List<IModulePermission?>? = null

    /**
     * Each example carries both the absence_type_group_id and absence_type_group_config_id extras,
     * which onPushReceived needs before it will build a notification.
     */
    override val examplePushNotifications: List<IMSRemoteMessage> by lazy {
        listOf(
                example(IMSRemoteMessage::class, "module_absences/overview_absences", "Holiday", "Test", true, Pair("absence_type_group_id", "1"), Pair("absence_type_group_config_id", "holiday")),
                example(IMSRemoteMessage::class, "module_absences/overview_absences", "Work from home", "Test", true, Pair("absence_type_group_id", "2"), Pair("absence_type_group_config_id", "work_from_home")),
                example(IMSRemoteMessage::class, "module_absences/overview_absences", "Other absences", "Test", true, Pair("absence_type_group_id", "3"), Pair("absence_type_group_config_id", "circumstantial"))
        )
    }

    companion object {

        /**
         * Maps the holiday, homework and circumstantial translation prefixes to their menu title
         * strings, and sends any other prefix to the else branch.
         */
        private fun prefixToMenuItemRes(prefix: String): Int {
            return when (prefix) {
                "module_absences_holiday" -> R.string.module_absences_holiday_menu_item_overview
                "module_absences_homework" -> R.string.module_absences_homework_menu_item_overview
                "module_absences_circumstantial" -> R.string.module_absences_circumstantial_menu_item_overview
                else -> R.string.module_absences_homework_menu_item_overview_keywords
            }
        }

        /**
         * Works like prefixToMenuItemRes but gives the description strings for the same three
         * prefixes.
         */
        private fun prefixToMenuItemDescriptionRes(prefix: String): Int {
            return when (prefix) {
                "module_absences_holiday" -> R.string.module_absences_holiday_menu_item_overview_description
                "module_absences_homework" -> R.string.module_absences_homework_menu_item_overview_description
                "module_absences_circumstantial" -> R.string.module_absences_circumstantial_menu_item_overview_description
                else -> R.string.module_absences_homework_menu_item_overview_keywords
            }
        }
    }

}
