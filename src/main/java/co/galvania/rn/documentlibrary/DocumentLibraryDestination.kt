/*
 * Handles the two document library routes by starting a React Native activity for either the
 * overview or a single document, passing route query values as its initial properties. Each
 * handler returns false when it cannot start from a core activity, or when a document id is
 * unusable. It returns true after the activity is started. The companion builds the overview route
 * URI for callers that need to link to it.
 */
package co.galvania.rn.documentlibrary

import android.content.Context
import android.net.Uri
import co.galvania.android.core.media.MediaService
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import co.galvania.android.rn.documentlibrary.R
import co.galvania.rn.documentlibrary.api.IDocumentLibraryService
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import org.koin.core.KoinComponent
import org.koin.core.inject

class DocumentLibraryDestination(
    private val context: Context,
    private val spencerUriBuilder: SpencerUriBuilder
) : KoinComponent {

    private val documentLibraryService: IDocumentLibraryService by inject()
    private val mediaService: MediaService by inject()
    private val routeManager: RouteManager by inject()

    @Route(url = DocumentLibraryConstants.OVERVIEW_ROUTE)
    fun openDocumentsOverview(options: RouteOptions): Boolean {
        // Without a core activity there is nothing to start the new screen from, so the route is
        // reported as not handled.
        val activity = options.coreActivity ?: return false
        // The folder id and name are used only as a pair. If either is missing or blank, for
        // example folderId=42 with no folderName, the module's default initial properties are
        // built from its string resources instead.
        val folderId = options.queryParameters[DocumentLibraryConstants.FOLDER_ID] as String?
        val folderName = options.queryParameters[DocumentLibraryConstants.FOLDER_NAME] as String?
        val routeParams =
            if (!folderId.isNullOrBlank() && !folderName.isNullOrBlank()) mapOf(
                DocumentLibraryConstants.FOLDER_ID to folderId,
                DocumentLibraryConstants.FOLDER_NAME to folderName,
            ) else SpencerRNNavigation.getInitialProperties(
                DocumentLibraryConstants.MODULE_NAME,
                context,
                R.string::class.java.fields,
                false
            )
        // The overview screen is selected by its React Native name, while the module name is
        // passed separately.
        activity.startActivity(
            SpencerReactNativeActivity.IntentFactory.create(
                activity = activity,
                reactNativeModuleName = DocumentLibraryConstants.OVERVIEW_NAME,
                spencerModuleName = DocumentLibraryConstants.MODULE_NAME,
                initialProperties = routeParams
            )
        )
        return true
    }

    @Route(url = DocumentLibraryConstants.DOCUMENT_ROUTE)
    fun openDocument(options: RouteOptions): Boolean {
        // All slashes are removed from the id.
        val documentId = (options.queryParameters["id"] as String?)?.replace("/", "")
        // The check runs after slash removal, so an id made only of slashes, such as "/", becomes
        // empty and is rejected before any activity is started.
        if (documentId.isNullOrBlank() || options.coreActivity == null) return false
        options.coreActivity?.let { activity ->
            activity.startActivity(
                SpencerReactNativeActivity.IntentFactory.create(
                    activity = activity,
                    reactNativeModuleName = DocumentLibraryConstants.RN_DETAIL_NAME,
                    spencerModuleName = DocumentLibraryConstants.MODULE_NAME,
                    initialProperties = mapOf("id" to documentId)
                )
            )
        }
        return true
    }

    companion object {
        /**
         * Marked static so Java callers can call it on the class without going through the
         * companion instance.
         */
        @JvmStatic
        fun provideUriToOverview(spencerUriBuilder: SpencerUriBuilder): Uri {
            // No folder query parameters are set here, so following this URI makes
            // openDocumentsOverview fall back to its default initial properties.
            return spencerUriBuilder.clear()
                .setPath(DocumentLibraryConstants.OVERVIEW_ROUTE)
                .build()
        }
    }
}
