/*
 * Root object the features JSON asset is parsed into; holds the flag list.
 */
package co.galvania.android.core.featureflags.config

data class AssetsFeatureFlagsStructure(
    val flags: List<AssetFeatureFlag> = emptyList()
)
