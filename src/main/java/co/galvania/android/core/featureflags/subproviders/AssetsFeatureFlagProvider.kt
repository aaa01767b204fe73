/*
 * Reads feature flags from a JSON file bundled in the app's assets and answers lookups against the
 * current build environment. The file is parsed once in the constructor, and later calls only
 * search the in-memory list by key. It reports the highest provider priority.
 */
package co.galvania.android.core.featureflags.subproviders

import android.content.Context
import co.galvania.android.core.featureflags.config.AssetFeatureFlag
import co.galvania.android.core.featureflags.config.AssetsFeatureFlagsStructure
import co.galvania.android.core.featureflags.config.Feature
import co.galvania.android.core.featureflags.config.FeatureFlagPriorityRetention
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.utils.GsonParser

class AssetsFeatureFlagProvider(val context: Context) : FeatureFlagProvider {
    private var assetFeatureFlags = emptyList<AssetFeatureFlag>()

    init {
        // A missing file leaves the list empty, so hasFeature returns false and isFeatureEnabled
        // returns the feature's default.
        if (context.assets.list(FEATURE_FLAG_ROOT)?.contains(FEATURE_FLAG_FILE_NAME) == true) {
            context.assets.open("$FEATURE_FLAG_ROOT/$FEATURE_FLAG_FILE_NAME")
                .bufferedReader().use {
                    GsonParser.singleton.parseFromJsonString(it.readText(), AssetsFeatureFlagsStructure::class.java)
                }?.let { assetFeatureFlags = it.flags }
        }
    }

    @FeatureFlagPriorityRetention
    override val priority: Int = FeatureFlagProvider.PRIORITY_MAX

    override fun hasFeature(feature: Feature): Boolean =
        assetFeatureFlags.firstOrNull { it.key == feature.key } != null

    /**
     * A flag whose enabled is false counts as absent here, so it yields the feature's default
     * rather than false. Example: with enabled true, staging true and production false, the result
     * is true on staging and false on production.
     */
    override fun isFeatureEnabled(feature: Feature): Boolean =
        assetFeatureFlags.firstOrNull {
            it.key == feature.key
        }?.takeIf { it.enabled }?.let {
            when (SpencerConfig.parseEnvironment(context)) {
                SpencerConfig.ENVIRONMENT.STAG -> it.staging
                SpencerConfig.ENVIRONMENT.DEMO -> it.demo
                SpencerConfig.ENVIRONMENT.PROD -> it.production
                SpencerConfig.ENVIRONMENT.UNKNOWN -> false
            }
        } ?: feature.defaultValue

    companion object {
        private const val FEATURE_FLAG_ROOT = "config"
        private const val FEATURE_FLAG_FILE_NAME = "features.json"
    }
}
