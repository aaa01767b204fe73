/*
 * Packages a Koin request for the locale manager as a Function0, so resolution happens on each
 * invocation rather than at construction.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.language.LocaleManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LocaleManager] from the root Koin scope.
 */
class LocaleManagerLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<LocaleManager> {
  /**
   * The stored qualifier and parameter definition go straight to the root scope; if nothing
   * matches, the Koin call fails at this point.
   */
  override fun invoke(): LocaleManager =
      callbacks.getKoin().rootScope.get(LocaleManager::class, qualifier, function)
}
