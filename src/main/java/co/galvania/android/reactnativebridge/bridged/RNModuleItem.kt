package co.galvania.android.reactnativebridge.bridged

/**
 * Pairs a module id with its menu entries, where the list may be null.
 */
data class RNModuleItem(
    val id: String,
    val menuItems: List<RNMenuItem>?
)
