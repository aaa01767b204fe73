package co.galvania.android.reactnativebridge.bridged

/**
 * Holds one menu entry's id, display label and icon as strings.
 */
data class RNMenuItem(val id: String, val displayName: String, val icon: String)
