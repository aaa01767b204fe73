/*
 * Marks priority declarations; SOURCE retention means the compiler drops it.
 */
package co.galvania.android.core.featureflags.config

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class FeatureFlagPriorityRetention
