/*
 * Supplies Koin with SessionSettings backed by a private SharedPreferences file taken from the
 * module's app context.
 */
package co.galvania.android.core.di

import android.content.Context
import co.galvania.android.core.storage.SessionSettings
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class SessionSettingsDefinition(private val module: CoreProviderModule) :
    Function2<Scope, DefinitionParameters, SessionSettings> {
  /**
   * Android returns the same preferences for the same name, so changing this name would leave
   * previously saved session values behind.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): SessionSettings =
    SessionSettings(module.coreProvider.appContext.getSharedPreferences("session_settings", Context.MODE_PRIVATE))
}
