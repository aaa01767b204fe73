/*
 * Builds a DatabaseManager from the application context held by the CoreDi provider, without
 * resolving anything from the Koin scope.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.data.DatabaseManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class DatabaseManagerDefinition(private val coreDi : CoreDi) : DiDefinition<DatabaseManager> {

    override fun invoke(scope: Scope, params: DefinitionParameters): DatabaseManager {
        return DatabaseManager(coreDi.provider.appContext)
    }
}
