/*
 * Captures the lookup inputs at construction and resolves user settings from Koin's root scope
 * only when invoked, so creating the object never triggers resolution.
 */
package co.galvania.android.news.detail

import android.content.ComponentCallbacks
import co.galvania.android.core.storage.UserSettings
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [UserSettings] from the root Koin scope.
 */
class UserSettingsInject(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> UserSettings {
  /**
   * Parameters, when supplied, are passed through to the definition unchanged.
   */
  override fun invoke(): UserSettings =
      callbacks.getKoin().rootScope.get(UserSettings::class, qualifier, parameters)
}
