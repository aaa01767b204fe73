/*
 * Stores flag values set at runtime in private shared preferences under each feature's key, so
 * they persist across launches.
 */
package co.galvania.android.core.featureflags.subproviders

import android.content.Context
import android.content.SharedPreferences
import co.galvania.android.core.featureflags.config.Feature

class RuntimeFeatureFlagProvider(applicationContext: Context) : FeatureFlagProvider {
    private val preferences: SharedPreferences =
        applicationContext.getSharedPreferences(SHARED_PREFS_STORAGE_NAME, Context.MODE_PRIVATE)

    /**
     * apply writes to disk asynchronously, but a read made right after still sees the new value.
     */
    fun setFeatureEnabled(feature: Feature, enabled: Boolean) {
        preferences.edit().putBoolean(feature.key, enabled).apply()
    }

    override fun isFeatureEnabled(feature: Feature): Boolean =
        preferences.getBoolean(feature.key, feature.defaultValue)

    override val priority: Int = FeatureFlagProvider.PRIORITY_NORMAL

    /**
     * Always claims the feature, because an unset key just returns the feature's default.
     */
    override fun hasFeature(feature: Feature): Boolean = true

    companion object {
        private const val SHARED_PREFS_STORAGE_NAME = "runtime.featureflags"
    }
}
