/*
 * Declares the contract for a configuration aggregated across modules. It covers refreshing it
 * (forcing, syncing, fetching), resolving a typed per-module section by module name or module
 * object, checking whether a module is enabled, verifying all sections, and attaching a module's
 * configuration to an Intent. Sync, fetch and verification are suspend functions; the rest are
 * synchronous.
 */
package co.galvania.android.core.aggregatedconfig

import android.content.Intent

import co.galvania.android.core.aggregatedconfig.exceptions.AGModuleConfigResolveException
import co.galvania.android.core.module.AbstractModule

interface AggregatedConfig<AggregatedConfigType> {

    companion object {
        /**
         * These are key names shared with implementations, presumably used as an Intent or
         * parameter key.
         */
        const val PARAM_MODULE_NAME = "module_name"
        const val INTENT_KEY_COMPANY_CONFIG = "companyConfig"
    }

    fun forceConfigUpdate()

    suspend fun sync()

    fun newConfigIsForced(): Boolean

    /**
     * Resolves against the current config; null when there is none or it does not fit the class.
     */
    fun <ModuleConfigType : Any> resolveConfigForModule(module: String, moduleModelClass: Class<ModuleConfigType>): ModuleConfigType?

    fun <ModuleConfigType : Any> resolveConfigForModule(module: AbstractModule, moduleModelClass: Class<ModuleConfigType>): ModuleConfigType?

    suspend fun verifyConfiguration(): List<AGModuleConfigResolveException>

    fun <ModuleConfigType : Any> getModuleConfig(moduleModelClass: Class<ModuleConfigType>): ModuleConfigType?

    fun getConfig(): AggregatedConfigType?

    fun isModuleEnabled(moduleName: String): Boolean

    fun isModuleEnabled(module: AbstractModule): Boolean

    fun <ModuleConfigType : Any> applyToIntent(intent: Intent, moduleModelClass: Class<ModuleConfigType>): Intent

    fun applyToIntent(intent: Intent, moduleName: String): Intent

    /**
     * The Boolean reports the fetch outcome as defined by implementations.
     */
    suspend fun fetchNewConfig(): Boolean
}
