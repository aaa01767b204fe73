/*
 * Lets callers keep a handle on the home analytics object that resolves it from the root Koin
 * scope on demand, instead of fetching it when the handle is built.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.analytic.SpencerHomeAnalytics
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [SpencerHomeAnalytics] from the root Koin scope.
 */
class SpencerHomeAnalyticsLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<SpencerHomeAnalytics> {
  /**
   * Looks up the root scope through the callbacks' Koin instance and forwards the qualifier and
   * parameters; a null qualifier means the unqualified binding.
   */
  override fun invoke(): SpencerHomeAnalytics =
      callbacks.getKoin().rootScope.get(SpencerHomeAnalytics::class, qualifier, function)
}
