/*
 * Builds clickable list cells for global document search results, with one kind for files and one
 * for folders. Services come lazily from Koin. Each cell's onClick closure captures its file or
 * search result, so nothing runs until the cell is tapped. A file tap logs an analytics event with
 * the global-search entry point, then opens the file with media fetched for the given URL. A
 * folder tap rebuilds the shared URI and navigates to the library overview.
 */
package co.galvania.rn.documentlibrary

import android.content.Context
import co.galvania.android.core.analytic.SpencerDocumentLibraryAnalytics
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarIconModel
import co.galvania.android.core.componentsv2.listcell.extended.avatar.ListCellExtendedAvatarModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.media.File
import co.galvania.android.core.media.MediaService
import co.galvania.android.core.media.SpencerFileManager
import co.galvania.android.core.media.SpencerMimeType
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.rn.documentlibrary.R
import co.galvania.rn.documentlibrary.search.model.DocumentSearchResult
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The constructor context is only used to format the size text; the click handlers use the tapped
 * view's context instead.
 */
class DocumentLibrarySearchProvider(private val context: Context) : KoinComponent {

    private val routeManager: RouteManager by inject()
    /**
     * One builder instance serves every folder cell this provider creates, so it holds state
     * between taps.
     */
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val spencerDocumentLibraryAnalytics: SpencerDocumentLibraryAnalytics by inject()
    private val mediaService: MediaService by inject()

    fun createFileItem(url: String, file: File): ListCellExtendedAvatarModel {
        // Only the second element of the parsed pair is used, as the avatar icon.
        val mimeType = SpencerMimeType.parseMimeType(file.mime_type)

        val fileSize = SpencerFileManager.calculateFileSize(context, file.file_size)
        // The subtitle joins the upper-cased extension and the formatted size, as in "PDF - "
        // followed by the size.
        return ListCellExtendedAvatarModel(
            file.name, "${file.extension.toUpperCase()} - $fileSize",
            AvatarIconModel.normal(mimeType.second),
            ImageViewSource.icon(R.drawable.ico_chevron),
            null,
            true
        ).apply {
            onClick = { view, _ ->
                spencerDocumentLibraryAnalytics.trackDocument(
                    file.id, file.name,
                    SpencerDocumentLibraryAnalytics.DocumentEntryPoint.GLOBAL_SEARCH,
                    file.mime_type,
                    file.file_size.toInt(), "")
                SpencerFileManager.openFile(
                    view.context, file, mediaService.getMedia(url, "")
                )
            }

            isEnabled = IsEnabled.ENABLED_WITH_CLICK
        }
    }

    fun createFolderItem(document: DocumentSearchResult): ListCellExtendedAvatarModel {
        return ListCellExtendedAvatarModel(
            document.name,
            null,
            AvatarIconModel.normal(R.drawable.ico_directory),
            ImageViewSource.icon(R.drawable.ico_chevron),
            null,
            true
        ).apply {
            // The builder is cleared first so that a path or parameters left over from an earlier
            // tap cannot leak into this URI.
            onClick = { view, _ ->
                spencerUriBuilder.clear()
                    .setPath("module_documentlibrary/overview")
                    .setParam("folderId", document.id)
                    .setParam("folderName", document.name)
                routeManager.navigate(view.context.asCoreActivity(), spencerUriBuilder.build())
            }
            isEnabled = IsEnabled.ENABLED_WITH_CLICK
        }
    }
}
