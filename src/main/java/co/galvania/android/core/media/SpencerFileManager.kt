/*
 * Opens remote files and media on Android and uploads local files to blob storage. The public
 * openFile and openMedia both lead into the private openFile, which settles the MIME type and
 * sends Office formats to the Office web viewer. Other types get an ACTION_VIEW intent, with a
 * chooser when more than one activity matches. When no activity matches, or on certain devices,
 * downloadAndOpen runs the caller's API request, writes the body to a temp file and opens that,
 * calling itself again to retry. Each upload overload calls onSuccess, or logs the exception and
 * calls onError.
 */
package co.galvania.android.core.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.format.Formatter
import android.webkit.MimeTypeMap

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.external.content.ExternalFileProvider
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.DeviceInfoUtils

import com.microsoft.azure.storage.blob.CloudBlockBlob

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.net.URI
import java.net.URLEncoder

import okhttp3.ResponseBody

import retrofit2.Response

object SpencerFileManager {

    /**
     * Result of asking the package manager who can take an intent: no activity at all, or how many
     * can, which decides whether a chooser is shown.
     */
    private sealed class IntentHandlers {
        object NoApplications : IntentHandlers()
        class CanBeHandled(val handlersAmount: Int) : IntentHandlers()
    }

    private fun canBeHandled(intent: Intent, context: Context): IntentHandlers {
        val infos = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return if (infos.isEmpty()) IntentHandlers.NoApplications else IntentHandlers.CanBeHandled(infos.size)
    }

    @JvmOverloads
    fun openFile(context: Context, file: File, apiRequest: Observable<Response<ResponseBody>>? = null) {
        // The lookup only picks the path: a recognised extension goes through MIME handling, while
        // a null or blank result opens signed_url through openWebsite.
        val extension = SpencerMimeType.resolveFromExtension(file.extension)
        if (extension.isNullOrBlank().not()) {
            openFile(context, file.name, file.signed_url, file.mime_type, apiRequest)
        } else {
            openWebsite(context, file.name, file.signed_url)
        }
    }

    @JvmOverloads
    fun openMedia(context: Context, media: Media, apiRequest: Observable<Response<ResponseBody>>? = null) {
        openFile(context, media.name, media.signed_url, media.mime_type, apiRequest)
    }

    private fun openFile(
            context: Context,
            name: String,
            url: String,
            mimeType: String? = null,
            apiRequest: Observable<Response<ResponseBody>>? = null
    ) {
        // An explicit mimeType wins; otherwise it is guessed from the URL, e.g. a url ending in
        // a.pdf gives extension pdf and then application/pdf, and it stays null for an unknown
        // extension.
        val mime = if (mimeType.isNullOrBlank()) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
        } else {
            mimeType
        }
        if (SpencerMimeType.isMicrosoftType(mime)) {
            // The source URL is form-encoded so its own query string survives as the single src
            // parameter of the viewer link.
            openWebsite(context, name, "https://view.officeapps.live.com/op/view.aspx?src=${URLEncoder.encode(url, "UTF-8")}")
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), mime)
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Honeywell devices always get a downloaded local copy instead of the remote url
            if (DeviceInfoUtils.runningOnHoneywell) {
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                downloadAndOpen(context, apiRequest, url, extension, mimeType)
                return
            }

            // MATCH_DEFAULT_ONLY counts only activities that accept an implicit intent, so the
            // count matches what startActivity could launch.
            when (val handle = canBeHandled(intent, context)) {
                is IntentHandlers.NoApplications -> {
                    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                    downloadAndOpen(context, apiRequest, url, extension, mimeType)
                }
                is IntentHandlers.CanBeHandled -> {
                    if (handle.handlersAmount > 1) {
                        context.startActivity(Intent.createChooser(intent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } else {
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Acts only when context resolves to a core activity and an apiRequest was given. The
     * temp-file mapping runs before observeOn, so on whatever thread the request emits on, while
     * opening happens on the main thread. The open-failure callback and the error dialog's retry
     * both re-enter this method with the same arguments, subscribing to the same observable again.
     * bindOnLifecycle ties the pipeline to the activity.
     */
    @SuppressLint("CheckResult")
    private fun downloadAndOpen(
            context: Context,
            apiRequest: Observable<Response<ResponseBody>>?,
            fileUrl: String,
            extension: String,
            mimeType: String? = null
    ) {
        val activity = context.asCoreActivity()
        if (activity != null && apiRequest != null) {
            ApiUtils.addApiLogic(apiRequest, "")
                    .bindOnLifecycle(activity)
                    .map { ExternalFileProvider.createShareableTempFile(activity, it, ".$extension") }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ExternalFileProvider.openFile(activity, it, {
                            downloadAndOpen(context, apiRequest, fileUrl, extension, mimeType)
                        }, mimeType)
                    }, {
                        ServiceProvider.get(LoggingService::class.java).log(activity, it)
                        activity.showLoadingOverlay(null).showError(activity, it) {
                            downloadAndOpen(context, apiRequest, fileUrl, extension, mimeType)
                        }
                    })
        }
    }

    fun openWebsite(context: Context, name: String, url: String) {
        if (url.isNotEmpty()) {
            val fixedUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) {
                "http://$url"
            } else {
                url
            }
            val openWebsiteIntent = Intent(Intent.ACTION_VIEW)
            openWebsiteIntent.data = Uri.parse(fixedUrl)
            context.startActivity(Intent.createChooser(openWebsiteIntent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Uploads synchronously, so both callbacks fire on the caller's thread once the upload ends or
     * throws.
     */
    fun uploadFileToAzure(
            signedUrl: URI,
            fileUrl: String,
            onSuccess: () -> Unit,
            onError: (Throwable) -> Unit
    ) {
        try {
            // fileUrl is used as a filesystem path by uploadFromFile.
            CloudBlockBlob(signedUrl).uploadFromFile(fileUrl)
            onSuccess()
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            onError(e)
        }
    }

    fun uploadFileToAzure(
            context: Context,
            signedUrl: URI,
            fileUri: URI,
            onSuccess: () -> Unit,
            onError: (Throwable) -> Unit
    ) {
        try {
            // If the resolver returns null, neither callback is called. A length of -1 lets the
            // SDK upload a stream of unknown size, and use closes the stream afterwards.
            context.contentResolver.openInputStream(Uri.parse(fileUri.toString()))?.use {
                CloudBlockBlob(signedUrl).upload(it, -1L, null, null, null)
                onSuccess()
            }
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            onError(e)
        }
    }

    /**
     * Formats a byte count for the device locale with short precision, e.g. 1500000 gives roughly
     * 1.5 MB.
     */
    fun calculateFileSize(context: Context, size: Long): String {
        return Formatter.formatShortFileSize(context, size)
    }

}
