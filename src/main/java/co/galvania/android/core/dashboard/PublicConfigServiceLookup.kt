/*
 * Exposes the public config service as a zero-argument function backed by a root-scope Koin
 * lookup, so the service is fetched only when it is invoked.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import co.galvania.android.core.app.publicconfig.PublicConfigService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [PublicConfigService] from the root Koin scope.
 */
class PublicConfigServiceLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<PublicConfigService> {
  /**
   * The component callbacks provide the Koin instance; the qualifier and parameters are forwarded
   * unchanged, and a null qualifier selects the default binding.
   */
  override fun invoke(): PublicConfigService =
      callbacks.getKoin().rootScope.get(PublicConfigService::class, qualifier, function)
}
