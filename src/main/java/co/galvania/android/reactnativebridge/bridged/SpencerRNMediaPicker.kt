/*
 * Exposes a React Native module that shows the native media picker and resolves a JavaScript
 * promise with a map describing the picked item. pickMedia turns the JS array into option configs
 * by way of JSON and Gson. It splits them into built-in and custom options and builds the picker
 * on the current AppCompatActivity. Each result kind is converted into a MediaPickerResult and
 * then mapped back to a writable map. removeLocalImage is a separate call that deletes a file by
 * name from the app cache directory, and every promise here is settled through resolve or reject.
 */
package co.galvania.android.reactnativebridge.bridged

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.extensions.mediaPicker
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption
import co.galvania.android.core.pickers.mediaPicker.models.MediaPickerOptionModel
import co.galvania.android.core.pickers.mediaPicker.models.SpencerMediaPickerResult
import co.galvania.android.core.storage.dataManager.StorageDataManager
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import co.galvania.android.reactnativebridge.bridged.model.MediaPickerResult
import co.galvania.android.reactnativebridge.bridged.model.PickMediaConfig
import co.galvania.android.reactnativebridge.bridged.model.toMap

import com.obravia.android.spencer.core.utils.GsonParser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import java.io.File

class SpencerRNMediaPicker(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext) {

    /**
     * The JS side finds this module by the returned name, which is also the error code given to
     * every reject in this class.
     */
    override fun getName() = RN_PACKAGE_NAME

    /**
     * Resolves with the Boolean from File.delete, so a missing file gives false rather than a
     * rejection; for example "some/dir/photo.jpg" deletes only cacheDir/photo.jpg.
     */
    @ReactMethod
    fun removeLocalImage(fileName: String, promise: Promise) {
        // A picked file's copy for upload is kept in the cache; only a bare name there is deleted.
        promise.resolve(File(reactApplicationContext.cacheDir, File(fileName).name).delete())
    }

    @Throws(JSONException::class)
    @ReactMethod
    fun pickMedia(config: ReadableArray, promise: Promise) {
        // Built-in options keep their order from the JS array; custom ones are collected apart
        // because they are appended as text models after bind.
        val normalOptions = arrayListOf<PickMediaConfig>()
        val customOptions = arrayListOf<PickMediaConfig>()

        // The ReadableArray is serialised to JSON text and read back by Gson; any parse error is
        // logged with the parser as source and leaves list null, so both option lists stay empty.
        val list: List<PickMediaConfig>? = GsonParser.getSingleton().let { gsonParser ->
            try {
                gsonParser.gson.fromJson<List<PickMediaConfig>>(
                    SpencerMapParser.convertArrayToJson(config).toString(),
                    object : TypeToken<List<PickMediaConfig>>() {}.type
                )
            } catch (exception: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(
                    gsonParser,
                    exception
                )
                null
            }
        }

        list?.forEach {
            // type is read as an ordinal of MediaPickerOption, so it must lie in 0 until
            // values().size; an index outside that range throws here, before any picker is built.
            when (MediaPickerOption.values()[it.type]) {
                MediaPickerOption.CUSTOM -> customOptions.add(it)
                else -> normalOptions.add(it)
            }
        }

        // Nothing is shown when there is no current AppCompatActivity: the promise is rejected.
        RNHostKeeper.currentAppCompatActivity?.let { activity ->
            activity
                .mediaPicker()
                .bind(
                    optionsConfig = normalOptions.map { MediaPickerOption.values()[it.type] }
                )
                .append(customOptions.map {
                    // Custom options carry only their title into the picker; which one was chosen
                    // comes back as optionId in a Custom result.
                    MediaPickerOptionModel(
                        textString = it.title,
                        mediaPickerOption = MediaPickerOption.CUSTOM
                    )
                })
                .onMediaResultReceived {
                    // Every result kind except Custom needs a "path" extra; without it the branch
                    // yields null and the promise is rejected with "No media picked", while a
                    // present but null extra becomes an empty path.
                    val detailedResult = when (it) {
                        is SpencerMediaPickerResult.Library -> {
                            it.intent.takeIf { it.hasExtra("path") }?.let { intent ->
                                val source = intent.getStringExtra("path") ?: ""

                                // Only library picks get a media type computed from the path;
                                // camera results use the createFromPath defaults and documents are
                                // marked external.
                                MediaPickerResult.createFromPath(
                                    activity,
                                    source,
                                    mediaType = StorageDataManager.getImageMediaType(
                                        source,
                                        activity
                                    )
                                )
                            }
                        }
                        is SpencerMediaPickerResult.Camera -> {
                            it.intent.takeIf { it.hasExtra("path") }?.let { intent ->
                                val source = intent.getStringExtra("path") ?: ""

                                MediaPickerResult.createFromPath(
                                    activity,
                                    source
                                )
                            }
                        }
                        is SpencerMediaPickerResult.Document -> {
                            it.intent.takeIf { it.hasExtra("path") }?.let { intent ->
                                val source = intent.getStringExtra("path") ?: ""

                                MediaPickerResult.createFromPath(
                                    activity,
                                    source,
                                    external = true
                                )
                            }
                        }
                        is SpencerMediaPickerResult.Custom -> {
                            MediaPickerResult.createFromCustom(it.optionId)
                        }
                    }

                    // The promise is resolved only when a result was built, else rejected.
                    detailedResult?.let {
                        // The result's map is converted to a WritableMap so it can cross the
                        // bridge to JavaScript.
                        promise.resolve(SpencerMapParser.mapToWritableMap(it.toMap()))
                    } ?: promise.reject(RN_PACKAGE_NAME, "No media picked")
                }
                .apply { setOnCancelListener { promise.reject(RN_PACKAGE_NAME, "Cancelled") } }
                .show()
        } ?: promise.reject(RN_PACKAGE_NAME, "No activity")
    }

    companion object {
        //must match with rn
        private const val RN_PACKAGE_NAME = "SpencerMediaPicker"
    }

}
