/*
 * Builds a SearchProvider from scoped collaborators plus CoreProvider's SpencerConfig. Its history
 * repository is taken from the default database of the DatabaseManager resolved in the scope.
 */
package co.galvania.android.core.di

import co.selrania.android.orm.base.BaseRepository
import co.galvania.android.core.search.SearchProvider
import co.galvania.android.core.search.history.SearchHistoryItem

import com.obravia.android.spencer.core.data.DatabaseManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SearchProviderDefinition(private val coreProvider: CoreProvider) : (Scope, DefinitionParameters) -> SearchProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchProvider {
        // getRepository's result is cast to BaseRepository<SearchHistoryItem>. A repository of
        // another class throws ClassCastException here, and the generic argument itself is not
        // checked at runtime.
        return SearchProvider(
            moduleManager = scope.get(),
            seachHistoryRepo = scope.get<DatabaseManager>().defaultDB.getRepository(SearchHistoryItem::class.java) as BaseRepository<SearchHistoryItem>,
            spencerUriBuilder = scope.get(),
            routeManager = scope.get(),
            searchApiService = scope.get(),
            spencerConfig = coreProvider.spencerConfig
        )
    }
}
