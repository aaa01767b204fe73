/*
 * Builds module objects by reflection from fixed lists of class names, keeps the enabled ones in a
 * concurrent deque, and copies what they declare (card types, shared components, proxy events,
 * stream card types) into registries that the whole process shares. The constructor creates and
 * orders the foundation modules and then runs one registry pass. loadModule and unloadModule only
 * queue a change, so the enabled set and the registries stay as they are until apply() runs the
 * queue and repeats the pass. Lookups by class, name, card type or theme read the enabled snapshot
 * or the map built by the latest pass.
 */
package co.galvania.android.core.module

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.componentsv2.shared.SharedComponentsManager
import co.galvania.android.core.getstream.logic.GetStreamCardsManager
import co.galvania.android.core.proxy.EventsProxy

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * mContext and spencerConfig are passed to the constructor of every module created by reflection.
 */
class ModuleManager(private val mContext: Context, private val spencerConfig: SpencerConfig) {
    // executed and cleared in apply() function
    private val queue: MutableList<() -> Unit> = CopyOnWriteArrayList()

    /**
     * Each read copies the deque, so callers get a snapshot that later loads or unloads do not
     * change.
     */
    val enabledModules: List<AbstractModule>
        get() = loadedModules.toList()

    /**
     * The property getter already has the JVM name getEnabledModules, so this function needs a
     * different JVM name to avoid a signature clash. allModulesList below does the same.
     */
    @JvmName("enabledModulesList")
    fun getEnabledModules(): List<AbstractModule> = enabledModules

    /**
     * supportedCardTypes is replaced as a whole map, and the other three steps write into shared
     * registries keyed by name. There a later module overwrites an earlier one with the same key,
     * while loadSupportedCardTypes keeps the first one.
     */
    private fun applyModulesConfiguration() {
        this.supportedCardTypes = loadSupportedCardTypes()

        this.loadExposedCards()

        this.loadProxyEvents()

        this.loadStreamsCardTypes()
    }

    // enabled modules plus all compiled spencer modules
    val allModules: List<AbstractModule> by lazy {
        // This is computed once, on first access, from the enabled modules at that moment plus new
        // instances of every spencer module class. Later loads or unloads do not change it. Each
        // half is sorted on its own, so the combined list is not sorted as a whole.
        loadedModules + loadCompiledModules(spencerModules)
    }

    @JvmName("allModulesList")
    fun getAllModules(): List<AbstractModule> = allModules

    // modules that are currently enabled
    private val loadedModules: ConcurrentLinkedDeque<AbstractModule> = ConcurrentLinkedDeque()

    /**
     * loadedModules and queue are declared above, so they are already initialised here. The pass
     * also sets the lateinit supportedCardTypes, so getLayoutResourceIdForType can be used once
     * construction finishes.
     */
    init {
        //add all foundation modules !
        loadedModules.addAll(loadCompiledModules(foundationModules))

        applyModulesConfiguration()
    }

    /**
     * This only queues the change. The Boolean is the result of adding to the queue, not whether
     * the module was enabled. Later, in apply(), a module already present by equals is skipped,
     * and both callbacks run inside the lock.
     */
    suspend fun loadModule(module: AbstractModule): Boolean = withContext(Dispatchers.IO) {
        queue.add {
            synchronized(loadedModules) {
                if (!loadedModules.contains(module)) {
                    loadedModules.add(module)
                    module.onAppLaunch()
                    module.onModuleEnabled()
                }
            }
        }
    }

    /**
     * The flow is cold: each collection walks loadedModules at that time. The deque's iterator is
     * weakly consistent and does not throw on concurrent changes.
     */
    val enabledModulesFlow : Flow<AbstractModule> =
        flow {
            // emit each loaded module
            for (module in loadedModules) {
                emit(module)
            }
        }

    /**
     * This mirrors loadModule. When apply() runs the queued action, only onModuleDisabled is
     * called, and only if the module is present.
     */
    suspend fun unloadModule(module: AbstractModule): Boolean = withContext(Dispatchers.IO) {
        queue.add {
            synchronized(loadedModules) {
                if (loadedModules.contains(module)) {
                    loadedModules.remove(module)
                    module.onModuleDisabled()
                }
            }
        }
    }

    /**
     * The loop walks a copy, so removing from queue inside it is fine. Actions run in the order
     * they were queued. Each one is removed only after invoke returns, so an action that throws,
     * or any action reached after cancellation, stays queued for the next apply().
     */
    suspend fun apply() {
        withContext(Dispatchers.IO) {
            queue.toMutableList().forEach {
                if (this.isActive) {
                    it.invoke()
                    queue.remove(it)
                }
            }

            // This rebuilds the registries from the enabled set as it stands after the queued
            // changes.
            applyModulesConfiguration()
            applyModulesConfiguration()
        }
    }


    /**
     * Each name is tried on its own, and names that cannot be instantiated are logged and skipped.
     * The sort key is the position in modulesOrder, and unlisted modules get 21. For example,
     * "module_team" (8) comes before "module_weather" (16), which comes before any unlisted
     * module. sortBy is stable, so ties keep the order of the input list.
     */
    private fun loadCompiledModules(modulesList: List<String>): List<AbstractModule> {
        val modules = mutableListOf<AbstractModule>()
        for (module in modulesList) {
            val compiledModule = findCompiledModules(module, spencerConfig)
            if (compiledModule != null) {
                modules.add(compiledModule)
                ServiceProvider.get(LoggingService::class.java).log(this,"module found: " + compiledModule.javaClass.simpleName)
            } else {
                ServiceProvider.get(LoggingService::class.java).log(this,"module not found: $module")
            }
        }

        ServiceProvider.get(LoggingService::class.java).log(this,"${modules.size} compiled modules found")
        if (modules.size > 1) {
            // sort modules by their index in modulesOrder
            modules.sortBy { getModuleSortIndex(it) }
        }

        // the core module is moved to the end of the list
        val coreModule = modules.firstOrNull { it is CoreModule }
        // A CoreModule, or any subclass of it, ends up last whatever its sort index. Only the
        // first match is moved.
        coreModule?.let {
            val index = modules.indexOf(it)
            val coreModuleFromList = modules.removeAt(index)
            modules.add(coreModuleFromList)
        }


        ServiceProvider.get(LoggingService::class.java).log(this,"Loaded compiled modules")
        for (module in modules) {
            ServiceProvider.get(LoggingService::class.java).log(this,module.moduleName)
        }

        // A read-only copy is returned, so callers cannot change the working list.
        return modules.toList()
    }

    // Load all supported card types from the different modules to check for duplicate in card view type hash's
    private fun loadSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> {
        // The first module in enabled order wins a key. For example, if modules A and B both
        // declare type "x", A's pair is kept and B's duplicate is only logged.
        val supportedCardTypes = HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>()
        for (module in enabledModules) {
            // A null or empty map adds nothing.
            module.supportedCardTypes?.let {
                if(it.size > 0) {
                    for (cardViewHash in it.entries) {
                        val key = cardViewHash.key
                        val value = cardViewHash.value
                        if (supportedCardTypes.containsKey(key)) {
                            ServiceProvider.get(LoggingService::class.java).log(this, "ERROR !!!! Card view type " + key + " is already added ! This means that different modules can provide a view for the same card !")
                            ServiceProvider.get(LoggingService::class.java).log(this, "ERROR !!!! Objecttype " + key + " is both linked to " + supportedCardTypes.get(key) + " and " + it.get(key))
                        } else {
                            supportedCardTypes[key] = value
                        }
                    }
                }
            }
        }

        return supportedCardTypes
    }

    private fun loadExposedCards() {
        for (module in enabledModules) {
            val exposedCardsHash = module.exposedCards
            // map is used only for its side effect. This pass adds or overwrites keys in the
            // shared map and never removes any.
            exposedCardsHash.entries.map {
                SharedComponentsManager.sharedComponents[it.key] = it.value
            }
        }
    }

    private fun loadProxyEvents() {
        for (module in enabledModules) {
            for (proxyEvent in module.proxyEvents) {
                // Proxy events are keyed by eventName, so a later enabled module replaces an
                // earlier one's event with the same name. Nothing is removed here.
                EventsProxy.proxyEvents[proxyEvent.eventName] = proxyEvent
            }
        }
    }

    private fun loadStreamsCardTypes() {
        for (module in enabledModules) {
            for (cardRepositoryName in module.streamsCardTypes) {
                // The callback captures the module and this manager and calls
                // fireStreamsCard(this) when the stream type fires. Registration is repeated on
                // every pass.
                GetStreamCardsManager.registerStreamType(cardRepositoryName) {
                    module.fireStreamsCard(this)
                }
            }
        }
    }

    /**
     * The match is on the exact class, so subclasses do not match. The first match in enabled
     * order is returned, and the cast holds because the classes are equal.
     */
    fun <T : AbstractModule> findModule(type: Class<T>): T? {
        enabledModules.forEach {
            if (it.javaClass == type) {
                return it as T
            }
        }
        return null
    }

    /**
     * The class must have a constructor taking (Context, SpencerConfig). Every caught failure
     * returns null. NoSuchMethodException gives null with nothing logged. The specific catches
     * must stay above the generic Exception catch, or they would never be reached.
     */
    private fun findCompiledModules(name: String, spencerConfig: SpencerConfig): AbstractModule? {
        try {
            val clazz = Class.forName(name)
            val constructor = clazz.getConstructor(Context::class.java, SpencerConfig::class.java)
            val instance = constructor.newInstance(mContext, spencerConfig)
            return instance as AbstractModule
        } catch (exception: ClassNotFoundException) {
            ServiceProvider.get(LoggingService::class.java).log(this,"Class not found for $name")
        } catch (exception: java.lang.InstantiationException) {
            ServiceProvider.get(LoggingService::class.java).log(exception)
        } catch (exception: java.lang.IllegalAccessException) {
            ServiceProvider.get(LoggingService::class.java).log(exception)
        } catch (exception: java.lang.ClassCastException) {
            ServiceProvider.get(LoggingService::class.java).log(exception)
        } catch (exception: java.lang.NoSuchMethodException) {
        } catch (exception: InvocationTargetException) {
            ServiceProvider.get(LoggingService::class.java).log(exception)
        }catch (exception: java.lang.Exception) {
            ServiceProvider.get(LoggingService::class.java).log(exception)
        }
        return null
    }

    /**
     * Each registry pass assigns a new map, so a caller holding an old reference keeps seeing the
     * old map.
     */
    lateinit var supportedCardTypes: HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>
        private set

    /**
     * The Int in the pair is returned. The !! holds because the key was just checked and the map's
     * values are non-null. An unknown type is logged and gives 0.
     */
    fun getLayoutResourceIdForType(type: String): Int {
        if(supportedCardTypes.containsKey(type)) {
            val classType = supportedCardTypes.get(type)
            return classType!!.first
        }
        else {
            ServiceProvider.get(LoggingService::class.java).log(this,"Error ! Card returns no layout !! For type " + type);
            return 0;
        }
    }

    /**
     * A null name gives null. Otherwise the first enabled module whose moduleName is equal is
     * returned.
     */
    fun findModuleByName(moduleName: String?): AbstractModule? {
        if(moduleName == null) {
            return null
        }
        else {
            val modules = enabledModules
            for (module in modules) {
                if (module.moduleName == moduleName) {
                    return module
                }
            }
        }

        return null
    }

    /**
     * A null name, or a name that matches no enabled module, ends up as "".
     */
    fun getThemeNameForModule(moduleName: String?): String {
        if(moduleName == null) {
            return ""
        }

        val module = findModuleByName(moduleName)
        return getThemeNameForModule(module)
    }

    /**
     * A null module gives "", and otherwise the module's own themeName is returned.
     */
    fun getThemeNameForModule(module: IAbstractModule?): String {
        if(module == null) {
            return ""
        }
        else {
            return module.themeName
        }
    }



    companion object {

        /**
         * Module names in sort order; modules that are not listed are sorted last.
         */
        private val modulesOrder = listOf(
                "module_emergency",
                "module_companynews",
                "module_delhaizemyday",
                "module_absences",
                "module_illness",
                "module_shift",
                "module_shift_v3",
                "module_taskassistant",
                "module_team",
                "module_team_availability",
                "module_documentlibrary",
                "module_linklibrary",
                "module_surveys",
                "module_messaging",
                "module_lunchmenu",
                "module_organizationalchart",
                "module_weather",
                "module_proximussettings",
                "module_components_inventory",
                "module_delight",
                "module_extension_framework",
        )

        // modules that are always loaded when the manager is created
        private val foundationModules = listOf(
                "co.galvania.android.core.module.CoreModule",
                "com.obravia.android.spencer.core.push.PushModule",
                "com.obravia.android.spencer.login.LoginModule",
                "co.galvania.android.rn.components.inventory.ComponentInventoryModule",
                "co.galvania.android.user.relations.UserRelationsModule",
                "co.galvania.android.user.search.UserSearchModule",
                "co.galvania.android.core.sites.SitesModule",
        )

        /**
         * These classes are instantiated only when allModules is first read, never at
         * construction.
         */
        private val spencerModules = listOf(
                "co.galvania.android.news.NewsModule",
                "co.galvania.android.absence.AbsenceModule",
                "co.galvania.android.orgchart.ChartModule",
                "co.galvania.android.shift.ShiftModule",
                "co.galvania.android.shiftnext.ShiftNextModule",
                "co.galvania.android.directory.DirectoryModule",
                "co.galvania.android.team.TeamModule",
                "co.galvania.android.garage.GarageModule",
                "co.galvania.android.forms.FormsModule",
                "co.galvania.android.emergencies.EmergencyModule",
                "co.galvania.android.rn.shift.ShiftModule",
                "co.galvania.android.planning.PlanningModule",
                "co.galvania.android.user.availability.UserAvailabilityModule",
                "co.galvania.android.rn.taskassistant.TaskAssistantModule",
                "co.galvania.android.rn.messaging.MessagingModule",
                "co.galvania.android.rn.messaging.ChatModule",
                "co.galvania.rn.documentlibrary.DocumentLibraryModule",
                "co.galvania.android.linklibrary.LinkModule",
                "co.galvania.android.myday.MyDayModule",
                "co.galvania.android.weather.WeatherModule",
                "co.galvania.android.survey.SurveyModule",
                "co.galvania.android.illness.IllnessModule",
                "co.galvania.android.proximus.settings.ProximusSettingsModule",
                "co.galvania.android.extensionframework.ExtensionFrameworkModule",
                "co.galvania.android.rn.webviewmodules.SDWorxModule",
                "co.galvania.android.rn.webviewmodules.DoccleModule",
                "co.galvania.android.rn.webviewmodules.EventsModule",
                "co.galvania.android.rn.webviewmodules.PixiesetModule",
                "co.galvania.android.rn.webviewmodules.ChatlayerModule",
                "co.galvania.android.teamavailability.TeamAvailabilityModule",
        )

        /**
         * An unlisted name gets modulesOrder.size, which is 21, so it sorts after every listed
         * name.
         */
        @JvmStatic
        fun getModuleSortIndex(module: AbstractModule): Int {
            if (modulesOrder.contains(module.moduleName)) {
                return modulesOrder.indexOf(module.moduleName)
            } else {
                return modulesOrder.size
            }
        }


        /**
         * The module's fully qualified class name is compared with the foundation list, so a
         * subclass of a foundation class does not count.
         */
        @JvmStatic
        fun isFoundationModule(module: AbstractModule): Boolean {
            return foundationModules.contains(module.javaClass.name)
        }
    }


}
