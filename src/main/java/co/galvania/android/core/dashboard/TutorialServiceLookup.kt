/*
 * Supplies the tutorial service as a zero-argument function that queries the root Koin scope on
 * each invocation rather than once.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.tutorial.swipe.TutorialService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [TutorialService] from the root Koin scope.
 */
class TutorialServiceLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<TutorialService> {
  /**
   * Koin comes from the callbacks object, and the qualifier and parameters pass through untouched;
   * null selects the default definition.
   */
  override fun invoke(): TutorialService =
      callbacks.getKoin().rootScope.get(TutorialService::class, qualifier, function)
}
