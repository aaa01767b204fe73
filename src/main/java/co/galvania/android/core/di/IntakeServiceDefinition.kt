/*
 * Creates an IntakeService from a single dependency that Koin resolves by the type of the
 * constructor parameter.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.intake.IntakeService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IntakeServiceDefinition : DiDefinition<IntakeService> {

    override fun invoke(scope: Scope, params: DefinitionParameters): IntakeService {
        return IntakeService(
            scope.get()
        )
    }
}
