package co.galvania.android.core.di

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.ParameterHandler
import retrofit2.Retrofit
import retrofit2.ServiceMethod

internal object RetrofitDefinition : DiDefinition<Retrofit> {

    override fun invoke(scope: Scope, params: DefinitionParameters): Retrofit {
        return scope
            .get<Retrofit.Builder>()
            .serviceMethodListener(object : Retrofit.ServiceMethodListener {
                override fun onServiceMethodCreated(serviceMethod: ServiceMethod<*, *>) {
                    // Every API call must have a parameter handler that names it
                    val serviceHandlers = serviceMethod.parameterHandlers
                    // A method passes if any one of its parameter handlers is a Name handler; a
                    // method with no parameters has no handlers and always fails.
                    val isApiCallAnnotated = serviceHandlers.any { it is ParameterHandler.Name }

                    if (!isApiCallAnnotated) {
                        ServiceProvider
                            .get(LoggingService::class.java)
                            .log(this, "API CALL HAS NO NAME !!!")
                        // Thrown from the listener after logging, so an unnamed method fails as
                        // soon as Retrofit creates it.
                        throw IllegalArgumentException("ApiCall has no name $serviceMethod")
                    }
                }
            }).build()
    }
}
