/*
 * Supplies Koin with a UserDetailBadgingSystem. Each invocation constructs a new one with no scope
 * or module dependencies.
 */
package co.galvania.android.core.di

import co.galvania.android.core.badging.UserDetailBadgingSystem
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UserDetailBadgingSystemDefinition : Function2<Scope, DefinitionParameters, UserDetailBadgingSystem> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserDetailBadgingSystem =
            UserDetailBadgingSystem()
}
