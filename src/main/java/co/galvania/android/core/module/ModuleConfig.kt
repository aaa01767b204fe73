/*
 * Holds a module's configuration as nested, mutable classes: Data carries optional arrays of quick
 * actions, menu items, workflow groups and overviews, plus a free-form custom_configuration map.
 * The companion's EMPTY builds one instance with every array empty and an empty map, so nothing in
 * it is null or unset.
 */
package co.galvania.android.core.module

import com.google.gson.internal.LinkedTreeMap

open class ModuleConfig {
    /**
     * Being lateinit, reading data before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var data: Data

    open class Data {
        /**
         * These arrays may be null; only EMPTY guarantees empty arrays instead.
         */
        var quick_actions: Array<QuickAction>? = null
        var menu_items: Array<MenuItem>? = null
        var workflow_groups: Array<ConfigWorkFlowGroup>? = null
        var overviews: Array<ConfigOverView>? = null
        lateinit var custom_configuration: LinkedTreeMap<String, Any>

        /**
         * As an inner class, each instance holds its enclosing Data, so it can only be created
         * through a Data instance.
         */
        inner class QuickAction {
            lateinit var identifier: String
            lateinit var name: String
            lateinit var search_icon_name: String
            lateinit var workflow_group_path: String
            lateinit var translation_prefix: String
        }

        inner class MenuItem {
            lateinit var icon_name: String
            lateinit var overview_path: String
            lateinit var identifier: String
            lateinit var name: String
            lateinit var translation_prefix: String
        }

        inner class ConfigWorkFlowGroup {
            lateinit var path: String
            lateinit var workflows: Array<WorkFlow>

            inner class WorkFlow {
                lateinit var path: String
                lateinit var custom_configuration: Map<String, Any>
            }
        }

        inner class ConfigOverView {
            lateinit var path: String
            lateinit var overview_data: OverviewData

            inner class OverviewData {
                lateinit var path: String
                lateinit var custom_configuration: Map<String, Any>
            }
        }
    }

    companion object factory {
        /**
         * Built once on first access, then the same instance is returned every time.
         */
        val EMPTY: ModuleConfig by lazy {
            val config = ModuleConfig()
            config.data = Data()
            config.data.quick_actions = arrayOf()
            config.data.menu_items = arrayOf()
            config.data.workflow_groups = arrayOf()
            config.data.overviews = arrayOf()
            // custom_configuration is lateinit, so EMPTY must assign it here, or reading it later
            // would throw.
            config.data.custom_configuration = LinkedTreeMap()
            config
        }
    }
}
