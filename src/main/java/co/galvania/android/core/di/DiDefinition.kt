package co.galvania.android.core.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * A Koin definition written as a class: Koin's `single(definition = …)` takes it as its
 * `Scope.(DefinitionParameters) -> T`.
 */
typealias DiDefinition<T> = (Scope, DefinitionParameters) -> T
