/*
 * Returns the SpencerDocumentLibraryAnalytics that the scoped SpencerCoreAnalytics provides for
 * that class. Resolving it fails unless SpencerCoreAnalytics and its own dependency are
 * registered.
 */
package co.galvania.android.core.di

import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerDocumentLibraryAnalytics

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SpencerDocumentLibraryAnalyticsDefinition :
    (Scope, DefinitionParameters) -> SpencerDocumentLibraryAnalytics {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SpencerDocumentLibraryAnalytics {
        return scope.get<SpencerCoreAnalytics>().getAnalytics(SpencerDocumentLibraryAnalytics::class.java)
    }
}
