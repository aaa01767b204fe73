/*
 * Supplies a MemoryCache keyed by String and holding Any values, with no dependencies.
 */
package co.galvania.android.core.di

import co.galvania.android.core.storage.MemoryCache

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MemoryCacheDefinition : (Scope, DefinitionParameters) -> MemoryCache<String, Any> {
    /**
     * Each invoke constructs a new, empty cache instance.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MemoryCache<String, Any> {
        return MemoryCache()
    }
}
