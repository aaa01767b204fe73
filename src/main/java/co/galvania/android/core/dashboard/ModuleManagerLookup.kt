/*
 * Keeps a Koin request for the module manager as a callable, so the manager is looked up in the
 * root scope only when invoked.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.module.ModuleManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [ModuleManager] from the root Koin scope.
 */
class ModuleManagerLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<ModuleManager> {
  /**
   * Passes the qualifier and parameter definition through as given; null means the unqualified
   * definition is used.
   */
  override fun invoke(): ModuleManager =
      callbacks.getKoin().rootScope.get(ModuleManager::class, qualifier, function)
}
