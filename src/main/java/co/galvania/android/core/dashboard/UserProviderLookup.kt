/*
 * Defers obtaining the user provider by wrapping a root-scope Koin request as a Function0 that
 * resolves on each call.
 */
package co.galvania.android.core.dashboard

import android.content.ComponentCallbacks
import com.obravia.android.spencer.core.user.UserProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [UserProvider] from the root Koin scope.
 */
class UserProviderLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<UserProvider> {
  /**
   * Reuses the same qualifier and parameter definition on each call, and a missing definition
   * makes this lookup fail.
   */
  override fun invoke(): UserProvider =
      callbacks.getKoin().rootScope.get(UserProvider::class, qualifier, function)
}
