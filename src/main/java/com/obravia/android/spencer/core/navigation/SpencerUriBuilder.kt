package com.obravia.android.spencer.core.navigation

import co.selrania.android.utils.uri.UriBuilder
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.module.AbstractModule

/**
 * Spencer-specific extension of the [UriBuilder] class.
 *
 * @property KEY_MODULE_ANALYTICS_NAME key for the module analytics name.
 * @property KEY_ACTIVITY_ENTRY_POINT key for the activity entry point.
 */
class SpencerUriBuilder(scheme: String) : UriBuilder(scheme) {

    companion object {
        const val KEY_MODULE_ANALYTICS_NAME = "module_analytics_name"
        const val KEY_ACTIVITY_ENTRY_POINT = "details"
        const val KEY_CARD = "KEY"
    }

    /**
     * Specifies module related details in uri
     * @param module [module] the module to extract info from
     */
    fun specifyModuleDetails(module: AbstractModule?) {
        // With no module the value is "null_without_analytics_name"; with a module but no
        // analytics name it is "<moduleName>_without_analytics_name".
        setParam(
            KEY_MODULE_ANALYTICS_NAME,
            module?.analyticsName ?: "${module?.moduleName}_without_analytics_name"
        )
    }

    /**
     * @param entryPointName the entry point whose value is added to the uri
     */
    fun specifyActivityEntryPoint(entryPointName: GenericAnalyticsEntryPoint) {
        setParam(KEY_ACTIVITY_ENTRY_POINT, entryPointName.value)
    }

    fun specifyCard(card: String?) {
        // A null card is written as the literal text "null", because toString() on a null String?
        // returns "null".
        setParam(KEY_CARD, card.toString())
    }
}
