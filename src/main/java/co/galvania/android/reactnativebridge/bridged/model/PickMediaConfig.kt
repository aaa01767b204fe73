/*
 * Carries media pick options: an integer type, an optional title and an optional destructive flag.
 */
package co.galvania.android.reactnativebridge.bridged.model

data class PickMediaConfig(
        val type: Int,
        val title: String?,
        val destructive: Boolean?
)
