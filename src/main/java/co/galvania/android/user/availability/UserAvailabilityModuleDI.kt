/*
 * Supplies the Koin bindings that build the Retrofit availability service and register
 * UserAvailabilityProvider as the app's IUserAvailabilityProvider.
 */
package co.galvania.android.user.availability

import co.galvania.android.core.availability.IUserAvailabilityProvider
import co.galvania.android.core.di.ModuleDIProvider
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

class UserAvailabilityModuleDI : ModuleDIProvider() {

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(IUserAvailabilityService::class.java)
    }

    override val di: Module by lazy {
        module {
            // Needs a Retrofit instance already bound in Koin.
            single<IUserAvailabilityService> { get<Retrofit>().create(IUserAvailabilityService::class.java) }
            // override = true lets this binding replace an IUserAvailabilityProvider declared in
            // another module; get() resolves the service bound on the previous line.
            single<IUserAvailabilityProvider>(override = true) { UserAvailabilityProvider(get()) }
        }
    }
}
