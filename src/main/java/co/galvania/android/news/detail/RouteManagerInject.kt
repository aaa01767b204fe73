/*
 * Holds a component, an optional qualifier and an optional parameter factory, and turns them into
 * a route manager lookup each time it is invoked.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.navigation.RouteManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [RouteManager] from the root Koin scope.
 */
class RouteManagerInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> RouteManager {
  /**
   * The lookup runs in the root scope, not in any narrower scope.
   */
  override fun invoke(): RouteManager =
      callbacks.getKoin().rootScope.get(RouteManager::class, qualifier, parameters)
}
