/*
 * Supplies a Koin module that builds the user-search Retrofit service and binds UserSearchProvider
 * as the IUserSearchProvider.
 */
package co.galvania.android.user.search

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.user.search.data.UserSearchProvider
import co.galvania.android.user.search.data.api.IUserSearchService
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

class UserSearchModuleDI: ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> = listOf(IUserSearchService::class.java)

    override val di: Module by lazy {
        module {
            single<IUserSearchService> { get<Retrofit>().create(IUserSearchService::class.java) }
            // override = true replaces any IUserSearchProvider already registered; the two get()
            // calls supply the service above and a UserProvider.
            single<IUserSearchProvider>(override = true)
            { UserSearchProvider(get(),get()) }
        }
    }
}
