/*
 * Builds a LocaleManager from the spencerConfig held by the module's coreProvider and the
 * UserSettings resolved from the Koin scope.
 */
package co.galvania.android.core.di

import co.galvania.android.core.storage.UserSettings
import com.obravia.android.spencer.core.language.LocaleManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The module itself is kept, not its config, so coreProvider is read at each invocation and must
 * be ready by then.
 */
class LocaleManagerDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, LocaleManager> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): LocaleManager =
      LocaleManager(module.coreProvider.spencerConfig, scope.get<UserSettings>())
}
