/*
 * Registers the absence module's objects in a Koin module: the Retrofit-created API service, two
 * providers and the approval provider, all as singletons resolved from the Koin graph. Because di
 * is a getter, each read builds a new Module. A null module config becomes ModuleConfig.EMPTY for
 * every provider that takes one. getNetworkInterfaces lists the same API interface the module
 * creates.
 */
package co.galvania.android.absence

import android.content.Context
import co.galvania.android.absence.api.IAbsenceApiServiceV2
import co.galvania.android.absence.approval.AbsenceApprovalProvider
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.storage.UserSettings
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

class AbsenceModuleDI(private val context: Context, private val absenceConfig: ModuleConfig?, private val moduleUserSettings: UserSettings) :
    ModuleDIProvider() {

    override val di: Module
        get() = module {

            // This needs a Retrofit instance registered elsewhere in the graph.
            single<IAbsenceApiServiceV2> {
                get<Retrofit>().create(IAbsenceApiServiceV2::class.java)
            }

            single {
                AbsenceProviderV2(
                    get(),
                    get(),
                    absenceConfig ?: ModuleConfig.EMPTY,
                    get(),
                    get(),
                    get()
                )
            }

            single {
                AbsenceTypeProvider(
                    context,
                    absenceConfig ?: ModuleConfig.EMPTY,
                    get(),
                    get(),
                    moduleUserSettings
                )
            }

            // The explicit type arguments bind these dependencies to the singletons declared
            // above, and the other get() calls resolve by parameter type.
            single {
                AbsenceApprovalProvider(
                    feedService = get(),
                    userProvider = get(),
                    absenceProvider = get<AbsenceProviderV2>(),
                    absenceApiService = get(),
                    absenceConfig = absenceConfig ?: ModuleConfig.EMPTY,
                    absenceTypeProvider = get<AbsenceTypeProvider>()
                )
            }

        }

    override fun getNetworkInterfaces() = listOf<Class<*>>(
        IAbsenceApiServiceV2::class.java
    )
}
