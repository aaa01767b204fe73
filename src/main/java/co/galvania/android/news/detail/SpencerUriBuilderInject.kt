/*
 * Supplies the URI builder on demand by querying the root scope of the Koin instance taken from
 * the component callbacks, with the lookup postponed until invoke.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [SpencerUriBuilder] from the root Koin scope.
 */
class SpencerUriBuilderInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> SpencerUriBuilder {
  /**
   * A fresh lookup happens on every call, and nothing is cached here.
   */
  override fun invoke(): SpencerUriBuilder =
      callbacks.getKoin().rootScope.get(SpencerUriBuilder::class, qualifier, parameters)
}
