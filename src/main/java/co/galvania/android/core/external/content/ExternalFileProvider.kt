package co.galvania.android.core.external.content

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

import androidx.core.content.FileProvider

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.CoreActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * This object provides some utility functions to create shareable temp files and uri's which other
 * apps can read.
 *
 */
object ExternalFileProvider : FileProvider() {

    @JvmStatic
    fun createShareableTempFile(context: Context, extension: String) : File {
        // The extension should include the dot: ".pdf" gives a name like doc123456.pdf in
        // cacheDir. An empty string gives no suffix.
        return File.createTempFile("doc", extension, context.cacheDir)
    }

    @JvmStatic
    fun createSharableUri(context: Context, file: File) : Uri {
        // The authority is derived from the package name, so it must match the authority this
        // provider is registered under, or getUriForFile fails.
        return getUriForFile(context,"${context.packageName}.external.content.ExternalFileProvider" , file)
    }

    /**
     * Creates a file that is shareable to other apps.
     *
     * @param context the context of the activity which creates the file.
     * @param response the [okhttp3.ResponseBody] with the data.
     * @param fileExtension the extension of the file which should be created.
     * @return the created file.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createShareableTempFile(context: Context, response: Response<ResponseBody>, fileExtension: String): File {
        val file = createShareableTempFile(context, fileExtension)
        // Throws NullPointerException when the response carries no body. use closes both streams
        // even if the copy fails.
        response.body()!!.byteStream().use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }

        return file
    }

    /**
     * Creates a file that is shareable to other apps.
     *
     * @param context the context of the function which creates the file
     * @param response the [okhttp3.ResponseBody] with the data
     * @return the created file.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createShareableTempFile(context: Context, response: Response<ResponseBody>) : File {
        // The name is guessed from the headers alone. The extension is everything from the last
        // dot, so "report.final.pdf" gives ".pdf", and a name without a dot gives "".
        val fileName = URLUtil.guessFileName(null, response.headers()["Content-Disposition"], response.headers()["Content-Type"])
        val fileExtension: String = if (fileName.lastIndexOf(".") != -1) {
            fileName.substring(fileName.lastIndexOf("."))
        } else {
            ""
        }

        val file = createShareableTempFile(context, fileExtension)
        response.body()!!.byteStream().use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }

        return file
    }

    /**
     * Tries to open a file and shows an error if it is not possible.
     *
     * @param coreActivity the activity from which the file should be opened
     * @param file the file which should be opened
     * @param retryFunction the function which gets called if the user wants to retry to open the file
     * @param fileType the type of the file which should be opened as mime string. (optional)
     */
    @JvmStatic
    fun openFile(coreActivity: CoreActivity, file: File, retryFunction: () -> Unit, fileType: String? = null) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Trying to open file")
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = createSharableUri(coreActivity, file)

        if (fileType != null) {
            intent.setDataAndType(uri, fileType)
        } else {
            intent.data = uri
        }
        // These flags let the receiving app access the content URI. Assigning them replaces any
        // flags set earlier.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        try {
            coreActivity.startActivity(intent)
            // Reached only if startActivity did not throw. Failures instead turn the overlay into
            // an error with the retry callback.
            coreActivity.showLoadingOverlay(null).dismiss()
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            // No app handles this file. The message names the extension, such as ".pdf", or falls
            // back to the general text when the file has none.
            if (e is ActivityNotFoundException) {
                coreActivity.showLoadingOverlay(null).showError(coreActivity.getString(R.string.core_file_unsupported_title), if (file.extension.isNotBlank()) {
                    coreActivity.getString(R.string.core_file_unsupported_description_known_filetype).replace("{{extension}}", ".${file.extension}")
                } else {
                    coreActivity.getString(R.string.core_file_unsupported_description_general)
                }, coreActivity.getString(R.string.core_general_cancel), coreActivity.getString(R.string.core_general_retry), retryFunction)
            } else {
                coreActivity.showLoadingOverlay(null).showError(coreActivity, e, retryFunction)
            }
        }
    }

    @JvmStatic
    fun copyFileToContent(context: Context, file: File) : Uri {
        val newFile = ExternalFileProvider.createShareableTempFile(context, ".${file.extension}")
        // overwrite must be true because createTempFile has already created the empty target, and
        // copyTo refuses an existing file otherwise.
        file.copyTo(newFile, true)
        return ExternalFileProvider.createSharableUri(context, newFile)
    }

    @JvmStatic
    fun copyFileToContent(context: Context, absoluteFilePath: String) : Uri {
        return copyFileToContent(context, File(absoluteFilePath))
    }
}
