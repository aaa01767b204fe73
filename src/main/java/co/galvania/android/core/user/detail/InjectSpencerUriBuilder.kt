/*
 * Resolves a SpencerUriBuilder from Koin each time the function is invoked. The lookup goes
 * through the Koin instance reached from the held ComponentCallbacks.
 */
package co.galvania.android.core.user.detail

import android.content.ComponentCallbacks

import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectSpencerUriBuilder(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : Function0<SpencerUriBuilder> {

    override operator fun invoke(): SpencerUriBuilder {
        // Looks only in the root scope. A non-null qualifier picks a named definition instead of
        // the default one.
        return callbacks.getKoin().rootScope.get<SpencerUriBuilder>(
            SpencerUriBuilder::class, qualifier, parameters)
    }
}
