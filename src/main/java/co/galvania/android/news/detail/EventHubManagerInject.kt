/*
 * Acts as a provider function: construction only stores the component, qualifier and parameter
 * factory, and the Koin lookup waits until invoke is called.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import co.galvania.android.core.measurements.EventHubManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [EventHubManager] from the root Koin scope.
 */
class EventHubManagerInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> EventHubManager {
  /**
   * Each call repeats the lookup, and a null qualifier selects the unqualified definition.
   */
  override fun invoke(): EventHubManager =
      callbacks.getKoin().rootScope.get(EventHubManager::class, qualifier, parameters)
}
