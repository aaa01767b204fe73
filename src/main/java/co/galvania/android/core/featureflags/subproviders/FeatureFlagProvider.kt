package co.galvania.android.core.featureflags.subproviders

import co.galvania.android.core.featureflags.config.Feature
import co.galvania.android.core.featureflags.config.FeatureFlagPriorityRetention

/**
 * Priority ranges from PRIORITY_LOW (0) to PRIORITY_MAX (2).
 */
interface FeatureFlagProvider {
    @FeatureFlagPriorityRetention
    val priority: Int

    /**
     * Checks if this feature flag was set or not: in other words, does it currently have a value
     */
    fun hasFeature(feature: Feature): Boolean

    fun isFeatureEnabled(feature: Feature): Boolean

    companion object {
        const val PRIORITY_LOW = 0
        const val PRIORITY_NORMAL = 1
        const val PRIORITY_MAX = 2
    }
}
