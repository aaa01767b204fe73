/*
 * Supplies the card repository by resolving the DatabaseManager from the scope and taking the
 * DbCard repository from its default database, so a DatabaseManager must be resolvable first.
 */
package co.galvania.android.core.di

import com.obravia.android.spencer.core.data.DatabaseManager
import com.obravia.android.spencer.core.data.card.DbCardRepo
import com.obravia.android.spencer.core.data.card.view.DbCard
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DbCardRepoDefinition : DiDefinition<DbCardRepo> {

    override fun invoke(scope: Scope, params: DefinitionParameters): DbCardRepo {
        return scope
            .get<DatabaseManager>()
            .defaultDB
            .getRepository(DbCard::class.java) as DbCardRepo
    }
}
