/*
 * Pairs a registered model class with its suspend callback. fireAction casts the given model to
 * that class and runs the callback, blocking the calling thread until it finishes.
 */
package co.galvania.android.core.getstream.logic

import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import kotlinx.coroutines.runBlocking

data class ModuleTypeAndCallback<ModelClass : CoreStreamActivityModel>(
    val modelClass: Class<ModelClass>,
    val fireAction: suspend ModelClass.() -> Unit
) {
    fun <ActionModelClass : CoreStreamActivityModel> fireAction(model: ActionModelClass?) {
        runBlocking {
            fireAction.invoke(model as ModelClass)
        }
    }
}
