/*
 * Models a media pick outcome as one subclass per picker source, so a when over the result can
 * cover every case.
 */
package co.galvania.android.core.pickers.mediaPicker.models

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

sealed class SpencerMediaPickerResult {
    class Camera(val intent: Intent, val mediaPath: Uri, val bitmap: Bitmap): SpencerMediaPickerResult()
    /**
     * Unlike Camera, a library pick may carry no bitmap.
     */
    class Library(val intent: Intent, val mediaPath: Uri, val bitmap: Bitmap?): SpencerMediaPickerResult()
    class Document(val intent: Intent, val mediaPath: String): SpencerMediaPickerResult()
    class Custom(val optionId: String): SpencerMediaPickerResult()
}
