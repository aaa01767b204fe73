/*
 * Wraps a single file string, the only field of this response model.
 */
package co.galvania.android.core.getstream.models

data class UploadFileResponse(
    val file: String
)
