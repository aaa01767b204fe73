/*
 * Holds a deferred Koin request for the Spencer configuration, usable wherever a Function0 is
 * expected, and resolves it on each call.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.config.SpencerConfig
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [SpencerConfig] from the root Koin scope.
 */
class SpencerConfigLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<SpencerConfig> {
  /**
   * The same qualifier and parameter definition are reused on every call, and the Koin declaration
   * decides whether a shared or a new object is returned.
   */
  override fun invoke(): SpencerConfig =
      callbacks.getKoin().rootScope.get(SpencerConfig::class, qualifier, function)
}
