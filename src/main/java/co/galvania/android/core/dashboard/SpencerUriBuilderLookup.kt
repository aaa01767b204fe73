/*
 * Provides the URI builder through a deferred Koin lookup, so it can be passed as a function and
 * fetched from the root scope only when it is needed.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [SpencerUriBuilder] from the root Koin scope.
 */
class SpencerUriBuilderLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<SpencerUriBuilder> {
  /**
   * Forwards the stored qualifier and parameters unchanged; whether repeated calls share one
   * instance depends on how the type is declared in Koin.
   */
  override fun invoke(): SpencerUriBuilder =
      callbacks.getKoin().rootScope.get(SpencerUriBuilder::class, qualifier, function)
}
