/*
 * Serves as a lazy provider: nothing touches Koin until invoke, which then asks the component's
 * Koin root scope for the SpencerPicasso instance.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [SpencerPicasso] from the root Koin scope.
 */
class SpencerPicassoInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> SpencerPicasso {
  /**
   * The qualifier picks among definitions of the same type, and null selects the default one.
   */
  override fun invoke(): SpencerPicasso =
      callbacks.getKoin().rootScope.get(SpencerPicasso::class, qualifier, parameters)
}
