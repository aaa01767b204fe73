// Device stand-in: the media store of a phone (authority "media"), which the host has no app for.
// A row inserted into a collection is a file of its own in the app's sandbox, opened for reading or
// writing through the row's URI (as a camera app writes a photo to the EXTRA_OUTPUT it was given);
// its type is the MIME_TYPE given, else the collection's own (images: JPEG, as on a device).
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore as Media
import java.io.File
import java.io.FileNotFoundException

class MediaStore : ContentProvider() {
    private val types = mutableMapOf<Uri, String>()

    override fun onCreate() = true

    private fun file(uri: Uri) = File(context!!.filesDir.parentFile, "media/" + uri.pathSegments.joinToString("_"))

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, types.size + 1L).also { row ->
        types[row] = values?.getAsString(Media.MediaColumns.MIME_TYPE) ?: if ("images" in uri.pathSegments) "image/jpeg" else "application/octet-stream"
        file(row).apply { parentFile!!.mkdirs(); createNewFile() }
    }

    override fun getType(uri: Uri): String? = types[uri]

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        if (uri in types) ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode)) else throw FileNotFoundException(uri.toString())

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
}
