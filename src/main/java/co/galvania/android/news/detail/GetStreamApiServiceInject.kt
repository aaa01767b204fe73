/*
 * Wraps a Koin lookup in a no-argument function, so a caller can hold it and fetch the service
 * only when needed rather than at construction.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import co.galvania.android.core.getstream.api.GetStreamApiService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [GetStreamApiService] from the root Koin scope.
 */
class GetStreamApiServiceInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> GetStreamApiService {
  /**
   * The Koin instance comes from the component callbacks, and a non-null parameter factory is
   * handed to Koin as is.
   */
  override fun invoke(): GetStreamApiService =
      callbacks.getKoin().rootScope.get(GetStreamApiService::class, qualifier, parameters)
}
