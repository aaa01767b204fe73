/*
 * Reads a module's JSON config from the app's assets and turns it into menu items, workflow groups
 * and overviews for that module. Every generator goes through getConfig, which loads and caches
 * the parsed ModuleConfig on first success. Each derived list has its own nullable cache field: a
 * get method fills it on first call and an invalidate method clears it. A language change drops
 * the config and menu caches so both are rebuilt from the config on the next call. Preferences and
 * the config file name are keyed by moduleName.
 */
package co.galvania.android.core.module

import android.content.Context
import co.selrania.android.kotlin.getDrawableResourceId
import co.selrania.android.kotlin.getString
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.dashboard.menu.MenuListItem
import co.galvania.android.core.dashboard.menu.MenuListItemKeyword
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.core.proxy.datamodels.ProxyEvent
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.core.storage.UserSettings
import co.galvania.android.core.version.models.AppVersionUpdateModel
import co.galvania.android.core.workflow.OverView
import co.galvania.android.core.workflow.WorkFlow
import co.galvania.android.core.workflow.WorkFlowGroup
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.utils.GsonParser
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import org.koin.core.Koin
import org.koin.core.KoinComponent

abstract class AbstractModule(val context: Context, val spencerConfig: SpencerConfig) :
    IAbstractModule, KoinComponent {


    open val isReactNativeModule: Boolean = false
    /**
     * Null means not yet loaded or invalidated; it is set only after a successful parse.
     */
    private var moduleConfig: ModuleConfig? = null
    private var menuItems: List<MenuListItem>? = null
    private var settingItems: List<SettingConfig>? = null
    private var workflowGroups: List<WorkFlowGroup>? = null
    private var overviewList: List<OverView>? = null

    /**
     * Always the same as moduleName.
     */
    val prefix: String
        get() = moduleName
    val isFoundationModule: Boolean by lazy { ModuleManager.isFoundationModule(this) }
    /**
     * For example, moduleName "pay" gives "client_pay_config.json", read from the assets folder
     * "config/".
     */
    val configFileName: String by lazy {
        "client_${moduleName}_config.json"
    }

    open val proxyEvents: List<ProxyEvent<*>> = emptyList()
    open val streamsCardTypes: List<Class<out CoreStreamActivityModel>> = emptyList()
    open val moduleConfigModel: Class<*>? = null
    open val examplePushNotifications: List<IMSRemoteMessage> = emptyList()
    open val exposedCards: Map<String, ((Map<String, Any>, Boolean, String) -> SpencerTemplateCard<*>?)> = emptyMap()
    /**
     * Loaded on first use, after the subclass has set moduleName, so each module has its own file.
     */
    val userSettings: UserSettings by lazy { loadPrefs() }
    /**
     * JvmName keeps this property's JVM getter from clashing with the KoinComponent method
     * getKoin().
     */
    val koin: Koin @JvmName("koinProperty") get() = getKoin()

    private fun loadPrefs(): UserSettings {
        // For moduleName "pay" the preferences file is "pay_base_prefs", private to the app.
        val prefname = "${moduleName}_base_prefs"
        val sharedPreferences = context.getSharedPreferences(prefname, Context.MODE_PRIVATE)
        return UserSettings(sharedPreferences)
    }

    open fun onModuleEnabled() {}
    open fun onModuleDisabled() {}

    /**
     * JvmName stops this getter from compiling to the same JVM signature as getConfig() below.
     */
    val config: ModuleConfig?
        @JvmName("configProperty") get() = getConfig()

    open fun getConfig(): ModuleConfig? {

        // A cached config returns at once, without logging or touching assets.
        return moduleConfig ?: run {
            ServiceProvider.get(LoggingService::class.java).log(this, "Requesting config")
            val configTempObj = try {
                context.resources.assets.open("config/" + configFileName).bufferedReader()
                    .use(BufferedReader::readText)
                    .let {
                        GsonParser.singleton.parseFromJsonString(
                            it,
                            ModuleConfig::class.java
                        )
                    }
            } catch (e: FileNotFoundException) {
                ServiceProvider.get(LoggingService::class.java).log(
                    this,
                    "Config file not found for ${javaClass.simpleName}"
                )
                // A missing config file is not cached
                return ModuleConfig.EMPTY
            } catch (e: IOException) {
                ServiceProvider.get(LoggingService::class.java).log(
                    this,
                    "Config file found, but failed to deserialize !! Crashing app"
                )
                // Read or parse errors are rethrown, so the caller fails instead of getting an
                // empty config.
                throw e
            }

            // A null parse result counts as a failure and is not cached, so the module fails
            // loudly rather than running without a config.
            if (configTempObj == null) {
                throw RuntimeException("Failed to load module config from ${javaClass.simpleName}")
            } else {
                moduleConfig = configTempObj
                return configTempObj
            }

        }
    }


    open fun getMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem>? {
        // Once the list is built, it is reused until invalidateMenuItems or a language change
        // clears it.
        if (menuItems == null)
            menuItems = generateMenuItems(spencerUriBuilder)
        return menuItems
    }

    fun getSettingsConfig(): List<SettingConfig> {
        if (settingItems == null)
            settingItems = generateSettingConfigs()
        return generateSettingConfigs()

    }

    open fun generateMenuItems(spencerUriBuilder: SpencerUriBuilder): List<MenuListItem>? {

        // Returns the cached list, so overriding callers that call this directly still get the
        // same instance.
        if (menuItems != null) {
            return menuItems
        }

        getConfig()?.let {
            ServiceProvider.get(LoggingService::class.java).log(
                this,
                "Generating menuitems for module ${javaClass.simpleName}"
            )

            // The list stays null when the config has no menu_items, so getMenuItems will call
            // this again on the next request.
            menuItems = it.data.menu_items?.map {

                val descriptionKey = "${it.translation_prefix}_menu_item_${it.name}_description"
                val description = context.getString(descriptionKey)

                val resourceIdName = it.icon_name
                val drawableId = context.getDrawableResourceId(resourceIdName)

                val keywordsKey = "${it.translation_prefix}_menu_item_${it.name}_keywords"

                val userFriendlyKey = "${it.name}"

                val userFriendlyStrId = when (context.getString(userFriendlyKey)) {
                    null -> it.name
                    else -> userFriendlyKey
                }

                // With translation_prefix "pay" and name "cards", this key is
                // "pay_menu_item_cards", and the keywords key is "pay_menu_item_cards_keywords".
                val nameKey = "${it.translation_prefix}_menu_item_${it.name}"

                // name and title both resolve nameKey through getIdentifier, which returns 0 when
                // no string resource has that name.
                MenuListItem(
                    imageResourceId = drawableId,
                    iconName = resourceIdName,
                    description = R.string.core_dashboard_empty_title,
                    name = context.resources.getIdentifier(nameKey, "string", context.packageName),
                    keywords = MenuListItemKeyword(
                        context.resources.getIdentifier(
                            keywordsKey,
                            "string",
                            context.packageName
                        )
                    ),
                    title = context.resources.getIdentifier(
                        nameKey,
                        "string",
                        context.packageName
                    ),
                    uri = spencerUriBuilder.clear().setPath(it.overview_path).build(),
                    identifier = it.identifier
                )

            }

            return menuItems
        } ?: return null
    }


    /*Pull workflows from the cache or generate if not loaded*/
    fun getWorkFlowGroups(): List<WorkFlowGroup>? {
        // Unlike menu items, this cache is not cleared by onLanguageChanged, only by
        // invalidateWorkFlowGroups.
        if (workflowGroups == null)
            workflowGroups = generateWorkFlowGroups()
        return workflowGroups
    }

    open fun generateWorkFlowGroups(): List<WorkFlowGroup>? {
        getConfig()?.let {
            ServiceProvider.get(LoggingService::class.java).log(
                this,
                "Generating workflowgroups for module ${javaClass.simpleName}"
            )
            // Each config group keeps its path, and each of its workflows is mapped to a WorkFlow
            // built from that workflow's path and custom_configuration.
            workflowGroups = it.data.workflow_groups?.map {
                val path = it.path
                val workFlows = it.workflows.map {
                    WorkFlow(it.path, it.custom_configuration)
                }
                WorkFlowGroup(path, workFlows)
            }
            return workflowGroups
        } ?: return null
    }


    open fun generateOverViews(): List<OverView>? {

        getConfig()?.let {
            ServiceProvider.get(LoggingService::class.java).log(
                this,
                "Generating overviews for module ${javaClass.simpleName}"
            )
            // Each overview entry keeps its outer path and wraps its overview_data path and
            // custom_configuration in OverView.Data.
            overviewList = it.data.overviews?.map {
                OverView(
                    it.path,
                    OverView.Data(
                        it.overview_data.path,
                        it.overview_data.custom_configuration
                    )
                )
            }
            return overviewList
        } ?: return null
    }


    fun getOverviews(): List<OverView>? {

        // Also kept across language changes, and cleared only by invalidateOverViews.
        if (overviewList == null)
            overviewList = generateOverViews()

        return overviewList
    }

    /**
     *  theme name for the module
     * */
    override fun getThemeName(): String = ""


    /**
     * Lets a module take part in an identity migration, e.g. refreshing its authentication
     * and moving its user-specific data onto a newly provisioned id.
     *
     * By default, it does nothing.
     */
    open fun identityMigration() {}

    override fun getSupportedPushCategoryNames(): ArrayList<String>? {
        // Reads the cached field directly instead of calling getConfig, so this returns null until
        // the config has been loaded. The safe cast also gives null when "notification_topics" is
        // missing or is not an ArrayList.
        return moduleConfig?.data?.custom_configuration?.get("notification_topics") as? ArrayList<String>
    }

    override fun onKill() {}
    open suspend fun <T : CoreStreamActivityModel> fireStreamsCard(model: T) {}

    /**
     * Config comes first, so the menu rebuilt on the next request reads a freshly loaded config
     * and resolves its string resources again.
     */
    override fun onLanguageChanged(newLanguage: String) {
        invalidateConfig()
        invalidateMenuItems()
    }

    fun invalidateConfig() {
        moduleConfig = null
    }

    fun invalidateMenuItems() {
        menuItems = null
    }

    fun invalidateWorkFlowGroups() {
        workflowGroups = null
    }

    fun invalidateOverViews() {
        overviewList = null
    }

    override fun onAppUpdate(versionData: AppVersionUpdateModel) {}

    override fun onConnectivityUpdate(update: ConnectivityUpdate) {}

    fun getSortIndex(spencerConfig: SpencerConfig): Int? {
        // The list is searched twice: once here to rule out an absent name, and again to return
        // the index.
        if (spencerConfig.moduleOrder == null || spencerConfig.moduleOrder!!.indexOf(moduleName) == -1)
            return null
        // With moduleOrder ["home", "pay"] and moduleName "pay" this gives 1. A missing list or a
        // name not in it gives null.
        return spencerConfig.moduleOrder?.indexOf(moduleName)

    }

    open fun sessionIsExpired() {}

}
