/*
 * Holds one named callback, keyed by module and callback name.
 */
package co.galvania.android.core.module.shared

data class ModuleSharedCallbackModel (
    val moduleName: String = "core",
    val callbackName: kotlin.String,
    val action: (url: Map<String, Any>) -> Unit
)
