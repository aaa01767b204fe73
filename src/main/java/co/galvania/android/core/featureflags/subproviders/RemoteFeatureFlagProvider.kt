/*
 * Contract for providers whose flags can be fetched again from a remote source.
 */
package co.galvania.android.core.featureflags.subproviders

interface RemoteFeatureFlagProvider {
    fun refreshFeatureFlags()
}
