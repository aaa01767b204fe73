/*
 * Defers fetching the feed service to call time by packaging a root-scope Koin request as a
 * Function0.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.feed.FeedService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [FeedService] from the root Koin scope.
 */
class FeedServiceLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<FeedService> {
  /**
   * Each call repeats the request with the same qualifier and parameters; how the Koin module
   * declares the type decides whether the same instance comes back.
   */
  override fun invoke(): FeedService =
      callbacks.getKoin().rootScope.get(FeedService::class, qualifier, function)
}
