/*
 * Gives callers a deferred way to obtain the media service, querying the root scope of the
 * component's Koin instance on every invoke.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import co.galvania.android.core.media.MediaService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [MediaService] from the root Koin scope.
 */
class MediaServiceInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> MediaService {
  /**
   * A null qualifier and null parameters request the plain, unqualified definition.
   */
  override fun invoke(): MediaService =
      callbacks.getKoin().rootScope.get(MediaService::class, qualifier, parameters)
}
