/*
 * Stores its three constructor values and does nothing else until invoked, which keeps resolution
 * out of object creation.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.language.LocaleManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [LocaleManager] from the root Koin scope.
 */
class LocaleManagerInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> LocaleManager {
  /**
   * Whether repeated calls yield one shared instance depends on how the definition is registered
   * in Koin.
   */
  override fun invoke(): LocaleManager =
      callbacks.getKoin().rootScope.get(LocaleManager::class, qualifier, parameters)
}
