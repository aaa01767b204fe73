/*
 * Wraps a root-scope Koin lookup of the sync manager in a Function0, so callers resolve it lazily
 * each time they invoke the wrapper.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.feed.SpencerSyncManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [SpencerSyncManager] from the root Koin scope.
 */
class SpencerSyncManagerLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<SpencerSyncManager> {
  /**
   * The qualifier and parameter definition are handed through as given, and resolution fails at
   * this call if no matching definition exists.
   */
  override fun invoke(): SpencerSyncManager =
      callbacks.getKoin().rootScope.get(SpencerSyncManager::class, qualifier, function)
}
