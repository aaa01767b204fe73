/*
 * Sends each badging request to every registered plugin, in the order they were added. A plugin
 * added twice runs twice.
 */
package co.galvania.android.core.badging

abstract class BadgingSystem<VIEW, DATATYPE> {
    private val pluginList: MutableList<IBadgePlugin<VIEW, DATATYPE>> = ArrayList()
    fun addPlugin(plugin: IBadgePlugin<VIEW, DATATYPE>) {
        pluginList.add(plugin)
    }

    fun addBadgeToView(parentView: VIEW, data: DATATYPE) {
        pluginList.forEach {
            it.addBadgeToView(parentView, data)
        }
    }
}
