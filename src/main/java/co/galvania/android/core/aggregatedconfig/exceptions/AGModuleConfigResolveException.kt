/*
 * Signals failed module configuration resolution, optionally keeping the module model so its name
 * can be read back from its AGModuleConfig annotation.
 */
package co.galvania.android.core.aggregatedconfig.exceptions

import co.galvania.android.core.aggregatedconfig.data.AGModuleConfig

class AGModuleConfigResolveException @JvmOverloads constructor(message: String, cause: Throwable? = null, val moduleModel: Any? = null) : Throwable(message, cause) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun fieldNotFound(moduleConfig: AGModuleConfig, fieldName: String, cause: Throwable? = null, moduleModel: Any? = null): AGModuleConfigResolveException {
            return AGModuleConfigResolveException(
                    "Missing required property $fieldName in module config for ${moduleConfig.moduleName}",
                    cause,
                    moduleModel)
        }
    }

    /**
     * Returns the moduleName of the first AGModuleConfig on the model's class, or null when there
     * is no model or no such annotation.
     */
    fun resolveModuleName(): String? {
        return moduleModel?.let {
            it.javaClass.annotations.forEach { annotation ->
                if (annotation is AGModuleConfig) {
                    // This return leaves resolveModuleName itself, not just the forEach lambda.
                    return annotation.moduleName
                }
            }
            null
        }
    }

}
