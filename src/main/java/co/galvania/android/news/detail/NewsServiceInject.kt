/*
 * Defers obtaining the news service to call time, using the Koin instance reached through the
 * given component callbacks.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import co.galvania.android.news.api.NewsService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [NewsService] from the root Koin scope.
 */
class NewsServiceInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> NewsService {
  /**
   * Koin throws if no matching definition is registered in the root scope.
   */
  override fun invoke(): NewsService =
      callbacks.getKoin().rootScope.get(NewsService::class, qualifier, parameters)
}
