/*
 * Describes one feature flag read from a bundled JSON asset, with a master switch plus separate
 * switches per environment.
 */
package co.galvania.android.core.featureflags.config

data class AssetFeatureFlag(
    override val key: String,
    override val title: String = "",
    override val explanation: String = "",
    override val defaultValue: Boolean = false,
    val enabled: Boolean = defaultValue,
    val staging: Boolean = false,
    val demo: Boolean = false,
    val production: Boolean = false
): Feature
