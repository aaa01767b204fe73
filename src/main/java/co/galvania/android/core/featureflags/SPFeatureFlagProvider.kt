/*
 * Answers whether a feature is on by asking the registered flag providers, which initialize adds;
 * with no provider registered, every feature reports its defaultValue.
 */
package co.galvania.android.core.featureflags

import android.content.Context

import co.galvania.android.core.featureflags.config.Feature
import co.galvania.android.core.featureflags.subproviders.AssetsFeatureFlagProvider
import co.galvania.android.core.featureflags.subproviders.FeatureFlagProvider
import co.galvania.android.core.featureflags.subproviders.RuntimeFeatureFlagProvider

import java.util.concurrent.CopyOnWriteArrayList

object SPFeatureFlagProvider {
    /**
     * Among the providers that know the feature, the highest priority wins; on a tie, maxByOrNull
     * keeps the one added first.
     */
    @JvmStatic
    fun isFeatureEnabled(feature: Feature): Boolean =
        providers
            .filter { it.hasFeature(feature) }
            .maxByOrNull { it.priority }?.isFeatureEnabled(feature)
            ?: feature.defaultValue

    @JvmStatic
    internal fun addProvider(provider: FeatureFlagProvider) = providers.add(provider)

    /**
     * Copy-on-write, so lookups can iterate while providers are being added.
     */
    @JvmStatic
    internal val providers = CopyOnWriteArrayList<FeatureFlagProvider>()

    @JvmStatic
    fun initialize(context: Context, isDebugBuild: Boolean) {
        if (isDebugBuild) {
            addProvider(RuntimeFeatureFlagProvider(context))
        }

        addProvider(AssetsFeatureFlagProvider(context))
    }
}
