/*
 * Turns a root-scope Koin request for the lifecycle manager into a function object, so callers can
 * hold it and resolve the manager only when invoked.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LifeCycleManager] from the root Koin scope.
 */
class LifeCycleManagerLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<LifeCycleManager> {
  /**
   * Koin is reached through the given callbacks, and the qualifier and parameter definition pass
   * through untouched; a null qualifier picks the default binding.
   */
  override fun invoke(): LifeCycleManager =
      callbacks.getKoin().rootScope.get(LifeCycleManager::class, qualifier, function)
}
