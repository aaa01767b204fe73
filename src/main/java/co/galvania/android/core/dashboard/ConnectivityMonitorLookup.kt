/*
 * Wraps a Koin lookup as a zero-argument function, so code that expects a Function0, such as a
 * lazy initializer, can obtain the connectivity monitor on each call.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.connectivity.ConnectivityMonitor
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [ConnectivityMonitor] from the root Koin scope.
 */
class ConnectivityMonitorLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<ConnectivityMonitor> {
  /**
   * The callbacks object supplies the Koin instance, and the stored qualifier and parameters are
   * passed through unchanged; null selects the unqualified definition.
   */
  override fun invoke(): ConnectivityMonitor =
      callbacks.getKoin().rootScope.get(ConnectivityMonitor::class, qualifier, function)
}
