/*
 * Registers analytics bridges with React Native. When the host asks for native modules, it takes
 * the core analytics object from the Koin root scope, asks it for five feature-specific analytics
 * instances and wraps each in a React module bound to the given context. It contributes no view
 * managers.
 */
package co.galvania.android.reactnativebridge.analytics

import android.view.View
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerDelhaizeMyDayAnalytics
import co.galvania.android.core.analytic.SpencerDocumentLibraryAnalytics
import co.galvania.android.core.analytic.SpencerGlobalSearchAnalytics
import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics
import co.galvania.android.core.analytic.SpencerModuleAnalytics
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import org.koin.core.KoinComponent
import org.koin.core.scope.Scope

class SpencerRNAnalytics : ReactPackage, KoinComponent {

    /**
     * Assigned in init and read only by the lazy delegate below.
     */
    private lateinit var rootScope: Scope
    // With by lazy the value is computed the first time it is accessed
    private val spencerCoreAnalytics: SpencerCoreAnalytics by lazy {
        // Evaluated on first use in createNativeModules, which runs after init has set rootScope,
        // so the lateinit is not read before assignment.
        rootScope.get<SpencerCoreAnalytics>()
    }

    init {
        rootScope = getKoin().rootScope
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules: MutableList<NativeModule> = mutableListOf()

        // The !! makes a missing registration throw NullPointerException, so module creation fails
        // instead of registering a bridge with no backing analytics; the same holds for each of
        // the five lookups below.
        val spencerDelhaizeMyDayAnalyticsModule = spencerCoreAnalytics.getAnalytics(SpencerDelhaizeMyDayAnalytics::class.java)!!
        modules.add(SpencerDelhaizeMyDayAnalyticsReact(spencerDelhaizeMyDayAnalyticsModule, reactContext))

        val spencerModuleAnalyticsModule = spencerCoreAnalytics.getAnalytics(SpencerModuleAnalytics::class.java)!!
        modules.add(SpencerModuleAnalyticsReact(spencerModuleAnalyticsModule, reactContext))

        val spencerLinkLibraryAnalyticsModule = spencerCoreAnalytics.getAnalytics(SpencerLinkLibraryAnalytics::class.java)!!
        modules.add(SpencerLinkLibraryAnalyticsReact(spencerLinkLibraryAnalyticsModule, reactContext))

        val spencerDocumentLibraryAnalyticsModule = spencerCoreAnalytics.getAnalytics(SpencerDocumentLibraryAnalytics::class.java)!!
        modules.add(SpencerDocumentLibraryAnalyticsReact(spencerDocumentLibraryAnalyticsModule, reactContext))

        val spencerGlobalSearchAnalyticsModule = spencerCoreAnalytics.getAnalytics(SpencerGlobalSearchAnalytics::class.java)!!
        modules.add(SpencerGlobalSearchAnalyticsReact(spencerGlobalSearchAnalyticsModule, reactContext))

        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // No native UI components are exposed, so an empty list is returned.
        return ArrayList()
    }
}
