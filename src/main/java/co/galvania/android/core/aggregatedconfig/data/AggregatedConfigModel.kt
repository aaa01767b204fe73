/*
 * Pairs enabled module names with optional per-module configuration maps; @JvmOverloads lets Java
 * callers omit the maps, leaving them null.
 */
package co.galvania.android.core.aggregatedconfig.data

data class AggregatedConfigModel @JvmOverloads constructor(
        val enabledModules: List<String>,
        val modulesConfiguration: List<Map<String, Any>>? = null
) {
    companion object {
        @JvmField
        val IGNORED_FIELDS_FOR_MODULES_CONFIGURATION: List<String> = listOf("enabled_modules")
    }
}
