/*
 * Stand-in for droidninja's file picker (droidninja.filepicker), which is not served on Maven
 * Central: only the members the app calls. pickFile opens FilePickerActivity, which lets the user
 * pick documents through the system's ACTION_OPEN_DOCUMENT, copies each into the app's cache and
 * returns their paths under FilePickerConst.KEY_SELECTED_DOCS, as the library does.
 */
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import java.io.File

object FilePickerConst {
    const val KEY_SELECTED_DOCS = "SELECTED_DOCS"
}

class FilePickerBuilder private constructor() {
    private val options = Bundle()

    fun setMaxCount(maxCount: Int) = apply { options.putInt(FilePickerActivity.EXTRA_MAX_COUNT, maxCount) }
    fun setActivityTitle(title: String) = apply { options.putString(FilePickerActivity.EXTRA_TITLE, title) }
    fun setActivityTheme(theme: Int) = apply { options.putInt(FilePickerActivity.EXTRA_THEME, theme) }

    fun pickFile(context: Activity, requestCode: Int) {
        context.startActivityForResult(Intent(context, FilePickerActivity::class.java).putExtras(options), requestCode)
    }

    companion object {
        @JvmStatic
        val instance: FilePickerBuilder get() = FilePickerBuilder()
    }
}

class FilePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(EXTRA_THEME, 0).takeIf { it != 0 }?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: title
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_MAX_COUNT, 1) > 1), REQUEST_DOCUMENT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
        if (resultCode != RESULT_OK || uris.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            // The system picker does not cap how many documents can be chosen, so this stub keeps
            // only the first EXTRA_MAX_COUNT of them and silently drops the rest, whereas the
            // library's own picker stops the selection at the maximum.
            val paths = uris.take(intent.getIntExtra(EXTRA_MAX_COUNT, uris.size)).map { copyToCache(it).absolutePath }
            setResult(RESULT_OK, Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, ArrayList(paths)))
        }
        finish()
    }

    private fun copyToCache(uri: Uri): File {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "document"
        val file = File(File(cacheDir, "picked").apply { mkdirs() }, File(name).name)
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    companion object {
        const val EXTRA_MAX_COUNT = "max_count"
        const val EXTRA_TITLE = "title"
        const val EXTRA_THEME = "theme"
        private const val REQUEST_DOCUMENT = 1
    }
}
