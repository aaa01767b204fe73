/*
 * Declares stateless helpers that take an explicit aggregated model. One merges a company map with
 * a client config into the aggregated type, and the others resolve a module's typed section by
 * module object or name, returning null when absent.
 */
package co.galvania.android.core.aggregatedconfig

import co.galvania.android.core.module.AbstractModule

interface AggregatedConfigStatic<AggregatedConfigType, ClientConfigType> {

    fun mergeConfig(
        companyConfig: Map<String, Any?>?,
        clientConfig: ClientConfigType?
    ): AggregatedConfigType?

    fun <ModuleConfigType : Any> resolveConfigForModule(
        aggregatedConfigModel: AggregatedConfigType?,
        module: AbstractModule,
        moduleModelClass: Class<ModuleConfigType>
    ): ModuleConfigType?

    fun <ModuleConfigType : Any> resolveConfigForModule(
        aggregatedConfigModel: AggregatedConfigType?,
        moduleName: String,
        moduleClass: Class<ModuleConfigType>
    ): ModuleConfigType?
}
