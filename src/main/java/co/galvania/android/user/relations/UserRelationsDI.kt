/*
 * Declares the service interface and a Koin binding for the user relations provider.
 */
package co.galvania.android.user.relations

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.user.relation.IUserRelationsProvider
import co.galvania.android.user.relations.api.IUserRelationsService
import org.koin.dsl.module

object UserRelationsDI : ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(
                IUserRelationsService::class.java
        )
    }

    override val di = module {
        // Koin fills both get() calls by type: the relations service, then the user provider.
        single<IUserRelationsProvider>(override = true) { UserRelationsProvider(get(), get()) }
    }
}
