/*
 * Shows a bottom sheet of media source rows and turns the chosen row into a
 * `SpencerMediaPickerResult` for `onMediaResultReceived`. `bind` builds rows from the preset
 * options in `mediaPickerOptionsList`, and `append` adds caller-built rows. A tap hides the sheet
 * and goes through `invokeMediaPickerOptionModel`. That method checks the row's permission before
 * `getPickerAction` dispatches. Camera and library use `startActivityForResult` with a per-call
 * callback, documents use an external file picker, and custom rows report their id straight away.
 */
package co.galvania.android.core.pickers.mediaPicker

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import co.selrania.android.kotlin.onClick
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.ActivityResultCallback
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicView
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.external.content.ExternalFileProvider
import co.galvania.android.core.media.tools.FileUploadPrep
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption.CAMERA
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption.CUSTOM
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption.DOCUMENT
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption.LIBRARY
import co.galvania.android.core.pickers.mediaPicker.models.MediaPickerOptionModel
import co.galvania.android.core.pickers.mediaPicker.models.SpencerMediaPickerResult
import co.galvania.android.core.rx.safeDispose
import co.galvania.android.core.view.ImageView.ImageViewSource

import com.google.android.material.bottomsheet.BottomSheetDialog

import droidninja.filepicker.FilePickerBuilder

import io.reactivex.disposables.CompositeDisposable

import org.joda.time.DateTime

/**
 * A `BottomSheetDialog` whose rows are added by `bind` and `append` after construction; these
 * setters return `this` so they can be chained before `show()`.
 */
@Suppress("MemberVisibilityCanBePrivate")
class MediaPicker(
    context: Context,
    theme: Int = 0
) : BottomSheetDialog(context, theme) {

    /**
     * Disposed in `onDetachedFromWindow`, so subscriptions added here do not outlive the sheet's
     * window.
     */
    internal val compositeDisposable = CompositeDisposable()

    /**
     * Defaults to a no-op, so results arriving before a handler is set are dropped rather than
     * failing.
     */
    var onMediaResultReceived: (SpencerMediaPickerResult) -> Unit = {}

    /**
     * Lazy, so the first camera launch also triggers the MediaStore insert behind
     * `getCaptureImageOutputUri`, and later launches reuse the same intent and the same output
     * Uri.
     */
    private val cameraIntent: Intent by lazy {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, getCaptureImageOutputUri)
            // Lets the camera app read and write the MediaStore Uri passed as `EXTRA_OUTPUT`.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
    }

    /**
     * `ACTION_PICK` over external images; the chosen item comes back as the result intent's data
     * Uri.
     */
    private val galleryIntent: Intent by lazy {
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    }

    private val fileBrowserIntent: Intent by lazy {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
        }
    }

    // Target the camera app writes the captured photo to
    private val getCaptureImageOutputUri: Uri? by lazy {
        // Runs once per picker on first access and inserts a MediaStore row named by
        // `generateImageName()`. If the provider returns null, `EXTRA_OUTPUT` is null and the
        // camera result branch delivers nothing.
        context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, generateImageName())
            }
        )
    }

    /**
     * Disposes pending work before the dialog's own detach handling.
     */
    override fun onDetachedFromWindow() {
        compositeDisposable.safeDispose()
        super.onDetachedFromWindow()
    }

    /**
     * Builder-style alternative to assigning the property; it replaces any previous handler.
     */
    fun onMediaResultReceived(onReceived: (SpencerMediaPickerResult) -> Unit): MediaPicker {
        onMediaResultReceived = onReceived
        return this
    }

    /**
     * Calling this inflates a fresh content view, so rows from an earlier `bind` or `append` are
     * discarded; `append` rows must therefore come after `bind`.
     */
    fun bind(
        title: String? = null,
        optionsConfig: List<MediaPickerOption> = emptyList(),
        onlyText: Boolean = false
    ): MediaPicker {
        setContentView(LayoutInflater.from(context).inflate(R.layout.bottom_sheet_content_view, null))

        // The title view keeps its layout-default visibility when `title` is null; it is only
        // shown when a title is given.
        findViewById<TextView?>(R.id.bottomSheetTitleText)?.let {
            if (title != null) {
                it.text = title
                it.visibility = View.VISIBLE
            }
        }

        // Only CAMERA, LIBRARY and DOCUMENT have presets, so a CUSTOM entry in `optionsConfig`
        // produces no row; custom rows must be added through `append`.
        optionsConfig.forEach { option ->

            mediaPickerOptionsList[option]?.let { modelConfig ->

                val icon = if (onlyText) null else modelConfig.icon

                // The model's `onClick` is set here and the row's click listener is also set
                // below. Both hide the sheet and invoke the same model, and the model objects come
                // from the shared companion map.
                modelConfig.onClick = {
                    hide()
                    invokeMediaPickerOptionModel(modelConfig)
                }

                // Text
                val text =
                    when {
                        // `textString` wins over `textResource`; when neither is set the row shows
                        // an empty string.
                        modelConfig.textString != null -> modelConfig.textString!!
                        modelConfig.textResource != null -> context.getString(
                            modelConfig.textResource!!
                        )
                        else -> ""
                    }
                // A row is added only when the context resolves to a core activity and the
                // inflated root is a `ListCellBasicView`; otherwise the option is skipped without
                // error.
                context.asCoreActivity()?.layoutInflater?.inflate(
                    R.layout.componentv2_listcell_basic,
                    null
                )?.let { view ->

                    (view as? ListCellBasicView)?.let { listCell ->

                        listCell.bind(
                            ListCellBasicModel(
                                text,
                                icon?.let {
                                    ImageViewSource.icon(
                                        it
                                    )
                                }
                            ), 0)

                        // Rows are appended in `optionsConfig` order, so that list decides the
                        // on-screen order.
                        findViewById<LinearLayout>(R.id.bottomSheetOptionsContainer)
                            ?.addView(listCell)

                        // `hide()` runs first so the sheet is gone before a permission dialog or
                        // another activity appears.
                        listCell.onClick {
                            hide()
                            invokeMediaPickerOptionModel(modelConfig)
                        }
                    }
                }
            }
        }

        return this
    }

    /**
     * Adds each model in list order through the single-model overload.
     */
    fun append(options: List<MediaPickerOptionModel>): MediaPicker {
        options.forEach { append(it) }
        return this
    }

    /**
     * Same row building as `bind`, except that the caller's icon is always used (there is no
     * text-only switch) and the model is not looked up in the preset map.
     */
    fun append(mediaPickerOptionModel: MediaPickerOptionModel): MediaPicker {
        mediaPickerOptionModel.onClick = {
            hide()
            invokeMediaPickerOptionModel(mediaPickerOptionModel)
        }
        // Text
        val text =
            when {
                // Same text priority as in `bind`: `textString`, then `textResource`, else an
                // empty string.
                mediaPickerOptionModel.textString != null -> mediaPickerOptionModel.textString!!
                mediaPickerOptionModel.textResource != null -> context.getString(
                    mediaPickerOptionModel.textResource!!
                )
                else -> ""
            }
        // As in `bind`, the row is added only if a core activity is found and the inflated view
        // casts to `ListCellBasicView`.
        context.asCoreActivity()?.layoutInflater?.inflate(
            R.layout.componentv2_listcell_basic,
            null
        )?.let { view ->

            (view as? ListCellBasicView)?.let { listCell ->
                listCell.bind(
                    ListCellBasicModel(
                        text,
                        mediaPickerOptionModel.icon?.let {
                            ImageViewSource.icon(
                                it
                            )
                        }
                    ), 0)
                findViewById<LinearLayout>(R.id.bottomSheetOptionsContainer)
                    ?.addView(listCell)

                listCell.onClick {
                    hide()
                    invokeMediaPickerOptionModel(mediaPickerOptionModel)
                }
            }
        }
        return this
    }

    /**
     * Two passes over the option. The first launches an intent only for CAMERA or LIBRARY, while
     * DOCUMENT and CUSTOM map to null and skip it. The second handles DOCUMENT and CUSTOM, which
     * have no intent here.
     */
    internal fun getPickerAction(
        mediaPickerOptionModel: MediaPickerOptionModel
    ) {
        when (mediaPickerOptionModel.mediaPickerOption) {
            CAMERA -> cameraIntent
            LIBRARY -> galleryIntent
            DOCUMENT, CUSTOM -> null
        }?.let {
            // The callback is attached to this launch, and `requestCode` is not checked inside it.
            context.asCoreActivity()?.startActivityForResult(
                it,
                MEDIA_PICKER_REQUEST_CODE,
                object : ActivityResultCallback {
                    override fun result(requestCode: Int, resultCode: Int, intent: Intent?) {
                        // Any cancelled or failed result returns silently, so the handler is never
                        // told about a cancellation.
                        if (resultCode != Activity.RESULT_OK) return

                        when (mediaPickerOptionModel.mediaPickerOption) {
                            CAMERA -> {
                                try {
                                    // The photo is read back from the same lazily created Uri
                                    // passed to the camera. `FileUploadPrep` turns it into a file
                                    // plus bitmap, and a null from it means no result is
                                    // delivered.
                                    getCaptureImageOutputUri?.let { outputUri ->
                                        FileUploadPrep.createFileForUpload(context, outputUri)?.let { processedMediaResult ->
                                            Uri.fromFile(processedMediaResult.file).let { prepedUri ->
                                                Intent().apply {
                                                    putExtra(RESULT_IMAGE_PATH, prepedUri.toString())
                                                }.let {
                                                    onMediaResultReceived(
                                                        SpencerMediaPickerResult.Camera(
                                                            it,
                                                            prepedUri,
                                                            processedMediaResult.bitmap
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } catch (t: Throwable) {
                                    // Any failure during preparation is logged and swallowed, so
                                    // the caller gets no callback in that case.
                                    ServiceProvider.get(LoggingService::class.java).log(this, t)
                                }
                            }
                            LIBRARY -> {
                                // A null result intent or null data Uri ends the library branch
                                // without a callback.
                                if (intent != null) {
                                    try {
                                        intent.data?.let { imageUri ->
                                            FileUploadPrep.createFileForUpload(context, imageUri)?.let { mediaResult ->
                                                Uri.fromFile(mediaResult.file).let { uri ->
                                                    Intent().apply {
                                                        putExtra(RESULT_IMAGE_PATH, uri.toString())
                                                    }.let {
                                                        onMediaResultReceived(
                                                            SpencerMediaPickerResult.Library(
                                                                it,
                                                                uri,
                                                                mediaResult.bitmap
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    } catch (t: Throwable) {
                                        ServiceProvider.get(LoggingService::class.java).log(this, t)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                })
        }

        // For CUSTOM, only the model `id` is reported; no activity is started and no file is
        // produced.
        when (mediaPickerOptionModel.mediaPickerOption) {
            CUSTOM -> onMediaResultReceived(
                SpencerMediaPickerResult.Custom(
                    mediaPickerOptionModel.id
                )
            )
            DOCUMENT -> pickDocuments()
            else -> {
                // Do Nothing...
            }
        }

    }

    /**
     * Unlike camera and library, this sets the activity's shared `activityResultCallback` field
     * and then launches the file picker, so the callback must be in place before `pickFile` runs.
     */
    private fun pickDocuments() {
        context.asCoreActivity()?.let { activity ->
            activity.activityResultCallback = object : ActivityResultCallback {
                override fun result(requestCode: Int, resultCode: Int, intent: Intent?) {
                    // Cancellation or a missing intent returns without calling the handler.
                    if (resultCode != Activity.RESULT_OK || intent == null) return
                    if (intent.extras?.containsKey("SELECTED_DOCS") == true) {
                        // `setMaxCount(1)` below means only the first entry is read. An empty list
                        // gives null from `getOrNull(0)`, and nothing is delivered.
                        intent.extras?.getStringArrayList("SELECTED_DOCS")?.getOrNull(0)?.let { imageUri ->
                            Intent().apply {
                                // The intent carries the path returned by `copyFileToContent`,
                                // while the `Document` result is given the picker's original
                                // string.
                                putExtra(
                                    RESULT_IMAGE_PATH,
                                    ExternalFileProvider.copyFileToContent(context, imageUri).toString()
                                )
                            }.let {
                                onMediaResultReceived(
                                    SpencerMediaPickerResult.Document(
                                        it,
                                        imageUri
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // Limits the picker to one file and uses the same request code as the camera and
            // gallery launches.
            FilePickerBuilder.instance
                .setMaxCount(1)
                .setActivityTitle(
                    activity.getString(R.string.core_media_picker_document_title)
                )
                .setActivityTheme(R.style.DocumentPicker)
                .pickFile(activity, MEDIA_PICKER_REQUEST_CODE)
        }
    }

    /**
     * Gatekeeper for every row tap: if the model names a permission that is not yet granted, it
     * requests that permission and stops. Nothing in this method resumes the action after the
     * permission is granted.
     */
    internal fun invokeMediaPickerOptionModel(modelConfig: MediaPickerOptionModel) {

        modelConfig.requiredPermissionId?.let {
            if (!PermissionManager.hasPermission(
                    context,
                    it
                )
            ) {
                // The request runs on the UI thread of the resolved activity, using the picker's
                // request code.
                context.asCoreActivity()?.runOnUiThread {
                    context.asCoreActivity()?.let { activity ->
                        ActivityCompat.requestPermissions(activity, arrayOf(it), MEDIA_PICKER_REQUEST_CODE)
                    }
                }
                // Returning here means the picker action is not started in the same tap that asked
                // for permission.
                return
            }
        }

        // Reached when no permission is required or it is already held.
        getPickerAction(modelConfig)
    }

    companion object {

        const val RESULT_IMAGE_PATH = "path"
        const val RESULT_CUSTOM_TITLE = "title"

        /**
         * Shared by the permission request, the camera and gallery launches, and the document
         * picker.
         */
        const val MEDIA_PICKER_REQUEST_CODE = 70

        /**
         * Preset rows keyed by option, each naming the Android permission checked before launch;
         * CUSTOM has no entry here.
         */
        val mediaPickerOptionsList: Map<MediaPickerOption, MediaPickerOptionModel> = hashMapOf(
            CAMERA to MediaPickerOptionModel(
                textResource = R.string.core_media_picker_camera,
                icon = R.drawable.ico_camera,
                mediaPickerOption = CAMERA,
                requiredPermissionId = Manifest.permission.CAMERA
            ),
            LIBRARY to MediaPickerOptionModel(
                textResource = R.string.core_media_picker_library,
                icon = R.drawable.ico_image,
                mediaPickerOption = LIBRARY,
                requiredPermissionId = Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            DOCUMENT to MediaPickerOptionModel(
                textResource = R.string.core_media_picker_document,
                icon = R.drawable.ico_document,
                mediaPickerOption = DOCUMENT,
                requiredPermissionId = Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )

        /**
         * The current epoch milliseconds as a decimal string, used as the MediaStore display name.
         */
        internal fun generateImageName() = DateTime.now().millis.toString()
    }
}
