/*
 * Shared contract for any flag that a provider can look up by its key.
 */
package co.galvania.android.core.featureflags.config

interface Feature {
    val key: String
    val title: String
    val explanation: String
    val defaultValue: Boolean
}
