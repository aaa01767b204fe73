/*
 * Gives Koin a new TimeKeeper built with no dependencies, ignoring both the scope and the
 * parameters.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytics.TimeKeeper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TimeKeeperFactory : Function2<Scope, DefinitionParameters, TimeKeeper> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TimeKeeper {
        return TimeKeeper()
    }
}
