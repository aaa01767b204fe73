/*
 * Resolves the Retrofit instance from the Koin scope and returns an implementation of the given
 * interface, created each time this definition runs.
 */
package co.galvania.android.core.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal class NetworkInterfaceFactory(val networkInterface: Class<*>) :
    (Scope, DefinitionParameters) -> Any {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Any {
        return scope.get<Retrofit>()
            .create(networkInterface as Class<Any>)
    }
}
