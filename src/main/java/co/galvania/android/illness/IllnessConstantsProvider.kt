/*
 * Shared constants for the illness module: its module name, analytics name and push category
 * names.
 */
package co.galvania.android.illness

object IllnessConstantsProvider {
    const val MODULE_NAME = "module_illness"
    const val ANALYTICS_NAME = "illness"
    val PUSH_CATEGORIES = arrayListOf(
        "illness-reporting-action-nudge",
        "illness-reporting-notify-manager",
    )
}
