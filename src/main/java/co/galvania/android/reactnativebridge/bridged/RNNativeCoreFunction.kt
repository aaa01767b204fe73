/*
 * Exposes native helpers to React Native JavaScript under the module name "NativeCoreFunctions",
 * each settling a Promise once by resolving or rejecting. The file uploads and the
 * install-information lookup need the activity or application context held by RNHostKeeper, and
 * reject when it is missing. Configuration, the chat uploader and app settings come from
 * Koin-injected fields, which are resolved lazily on first access. Every rejection uses code "1",
 * and "0" is the success value resolved only by the Azure upload.
 */
package co.galvania.android.reactnativebridge.bridged

import android.net.Uri

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.extensions.getFileName
import co.galvania.android.core.extensions.toInputStream
import co.galvania.android.core.getstream.api.StreamFileUploaderService
import co.galvania.android.core.media.SpencerFileManager
import co.galvania.android.core.media.SpencerMimeType
import co.galvania.android.reactnativebridge.RNApplicationController
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import co.galvania.android.reactnativebridge.bridged.model.InstallInformation

import com.obravia.android.spencer.core.config.SpencerConfig
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import java.net.URI
import java.net.URISyntaxException

import org.koin.core.KoinComponent
import org.koin.core.inject

class RNNativeCoreFunction(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    /**
     * Reads from these lazy Koin fields fail at first use, not at construction, if no binding is
     * registered.
     */
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by inject()
    private val streamFileUploader: StreamFileUploaderService by inject()
    private val spencerConfig: SpencerConfig by inject()

    companion object {
        // JavaScript receives these codes as strings, not numbers.
        private const val RN_SUCCESS_RESPONSE_CODE = "0"
        private const val RN_ERROR_RESPONSE_CODE = "1"

        private const val PARAM_SIGNED_URL = "signedUrl"
        private const val PARAM_FILE_PATH = "filePath"
    }

    /**
     * JavaScript code reaches these methods through this module name.
     */
    override fun getName(): String {
        return "NativeCoreFunctions"
    }

    @Throws(URISyntaxException::class)
    @ReactMethod
    fun uploadFileToAzure(args: ReadableMap, promise: Promise) {
        val signedUrl = args.getString(PARAM_SIGNED_URL)
        val filePath = args.getString(PARAM_FILE_PATH)
        // Both values must be present before any activity lookup or URI parsing happens.
        if (signedUrl == null || filePath == null) {
            promise.reject(RN_ERROR_RESPONSE_CODE, "signedUrl or filePath is null")
        } else {
            val activity = RNHostKeeper.currentActivity

            if (activity != null) {
                // Both strings are parsed with java.net.URI here. A malformed value throws
                // URISyntaxException, which rejects the promise below.
                try {
                // The promise settles inside the callbacks: success resolves "0", and failure
                // rejects with the throwable's message, or "Error" when that message is null.
                SpencerFileManager.uploadFileToAzure(
                    activity,
                    URI(signedUrl),
                    URI(filePath),
                    { promise.resolve(RN_SUCCESS_RESPONSE_CODE) },
                    { throwable ->
                        promise.reject(
                            RN_ERROR_RESPONSE_CODE,
                            throwable.message ?: "Error",
                            throwable
                        )
                    })
                } catch (e: URISyntaxException) {
                    promise.reject(RN_ERROR_RESPONSE_CODE, e.message ?: "Error", e)
                }
            } else promise.reject(RN_ERROR_RESPONSE_CODE, "No context")
        }
    }

    @ReactMethod
    fun isModuleEnabled(moduleIdentifier: String, promise: Promise) {
        // Passes the config's answer through as is; this method has no rejection path.
        promise.resolve(aggregatedConfig.isModuleEnabled(moduleIdentifier))
    }

    @ReactMethod
    fun installationInformation(promise: Promise) {
        // The application context must be an RNApplicationController to supply the environment
        // string, and any other context rejects with the generic message.
        RNHostKeeper.currentAppCompatActivity?.applicationContext
            .takeIf { it is RNApplicationController }
            ?.let {
                val environment =
                    InstallInformation.Companion.envyFromString((it as RNApplicationController).environment)
                val companyId = spencerConfig.app.company.id
                // The unqualified takeIf runs on the module instance, so it only gates on the two
                // null checks, and the !! below depend on it.
                takeIf { environment != null && companyId != null }
                    ?.let {
                        val installInformation = InstallInformation(
                            environment!!, companyId!!, spencerConfig.analytics.userSalt
                        )
                        // The install information map is converted to a WritableMap so JavaScript
                        // receives it as an object.
                        promise.resolve(SpencerMapParser.mapToWritableMap(installInformation.asMap))
                    }
                    ?: promise.reject(
                        RN_ERROR_RESPONSE_CODE,
                        "Unable to get install information"
                    )
            }
            ?: promise.reject(RN_ERROR_RESPONSE_CODE, "Unable to get install information")
    }

    @ReactMethod
    fun uploadFileToChat(args: ReadableMap, promise: Promise) {
        // Anything thrown synchronously, such as while resolving the file or setting up the
        // upload, is turned into a rejection here.
        try {
            RNHostKeeper.currentActivity?.let { context ->
                val channelUrl = args.getString("channelUrl")
                val filePath = args.getString("filePath")
                val authToken = args.getString("token")
                val apiKey = args.getString("apiKey")
                val userId = args.getString("userId")
                if (channelUrl == null || filePath == null || authToken == null ||
                    apiKey == null || userId == null
                ) {
                    promise.reject(RN_ERROR_RESPONSE_CODE, "incomplete request data")
                    // let is inline, so this return leaves uploadFileToChat, and the "No context"
                    // fallback does not run.
                    return
                }
                // filePath is parsed as an Android Uri, and the MIME type, file name and stream
                // are all resolved through the activity.
                val uri = Uri.parse(filePath)
                val mimeType = SpencerMimeType.resolveFromUri(context, uri)
                val fileName = uri.getFileName(context)
                val stream = uri.toInputStream(context)
                if (mimeType == null || fileName == null || stream == null) {
                    // A stream that opened is closed when the MIME type or name could not be
                    // resolved, so it is not left open.
                    stream?.close()
                    promise.reject(RN_ERROR_RESPONSE_CODE, "invalid file")
                    return
                }
                // The stream is handed to the uploader, whose single result resolves the promise;
                // an error rejects with its message or "Error".
                streamFileUploader.sendFile(
                    channelUrl,
                    authToken,
                    apiKey,
                    userId,
                    mimeType,
                    fileName,
                    stream,
                ).subscribe(
                    { promise.resolve(it) },
                    { promise.reject(RN_ERROR_RESPONSE_CODE, it.message ?: "Error", it) }
                )
            } ?: promise.reject(RN_ERROR_RESPONSE_CODE, "No context")
        } catch (e: Throwable) {
            // Unlike the other rejections, this passes e.message without a fallback, so it may be
            // null.
            promise.reject(RN_ERROR_RESPONSE_CODE, e.message, e)
        }
    }
}
