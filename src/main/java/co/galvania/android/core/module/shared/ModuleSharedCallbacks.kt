/*
 * Keeps a process-wide list of callbacks that code registers once and later runs by module name
 * and callback name, passing a data map. Lookups return the earliest registered match.
 */
package co.galvania.android.core.module.shared

object ModuleSharedCallbacks {
    private val callbacks = ArrayList<ModuleSharedCallbackModel>()

    fun registerCallback(callback: ModuleSharedCallbackModel) {
        // contains uses data class equality over all three fields, so a model with the same names
        // but a different action instance is still added.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun execute(moduleName: String, callbackName: String, data: Map<String, Any>) {
        val action = this.findCallbackByName(moduleName, callbackName)
        // When no callback matches, execute does nothing.
        action?.invoke(data)
    }

    private fun findCallbackByName(moduleName: String, callbackName: String): ((Map<String, Any>) -> Unit)? {
        val model = callbacks.firstOrNull { it.moduleName == moduleName && it.callbackName == callbackName }
        return model?.action
    }
}
