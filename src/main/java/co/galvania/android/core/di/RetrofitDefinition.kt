package co.galvania.android.core.di

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import okhttp3.Call
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.http.Name

internal object RetrofitDefinition : DiDefinition<Retrofit> {

    override fun invoke(scope: Scope, params: DefinitionParameters): Retrofit {
        val retrofit = scope.get<Retrofit.Builder>().build()
        return retrofit.newBuilder()
            .callFactory(Call.Factory { request ->
                // Every API call must have a parameter that names it. Retrofit tags each request
                // with the service method that made it.
                val serviceMethod = request.tag(Invocation::class.java)?.method()
                // A method passes if any one of its parameters is annotated with @Name; a method
                // with no parameters always fails.
                val isApiCallAnnotated = serviceMethod?.parameterAnnotations?.any { it.any { annotation -> annotation is Name } } ?: true

                if (!isApiCallAnnotated) {
                    ServiceProvider
                        .get(LoggingService::class.java)
                        .log(this, "API CALL HAS NO NAME !!!")
                    // Thrown after logging, so an unnamed method fails as soon as it is called.
                    throw IllegalArgumentException("ApiCall has no name $serviceMethod")
                }
                retrofit.callFactory().newCall(request)
            }).build()
    }
}
