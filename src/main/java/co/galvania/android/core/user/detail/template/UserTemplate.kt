/*
 * Reads a JSON template from the app's config asset folder and maps it through Gson onto a list of
 * groups, each with a name, icon name and entries. Each entry keeps its raw type strings and turns
 * them into enums lazily, on first access. A failure to open or to parse is logged and yields null
 * instead of a template.
 */
package co.galvania.android.core.user.detail.template

import android.content.Context
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.user.detail.template.models.ActionType
import co.galvania.android.core.user.detail.template.models.EntryType
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import java.io.InputStream

class UserTemplate {

    companion object {
        fun fromAssetFile(context: Context, assetFilename: String): UserTemplate? {
            // A missing or unreadable asset is logged and yields no template
            val stream: InputStream? = try {
                context.assets.open("config/$assetFilename")
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
                null
            }
            return stream?.let { input ->
                val text = input.bufferedReader().use { it.readText() }
                val singleton = GsonParser.singleton
                try {
                    // Gson sets the lateinit fields by reflection, so a field absent from the JSON
                    // stays unset and reading it later throws.
                    singleton.gson.fromJson<UserTemplate>(text, object : TypeToken<UserTemplate>() {}.type)
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(singleton, e)
                    null
                }
            }
        }
    }

    lateinit var data: List<GroupEntry>

    class GroupEntry {
        lateinit var name: String
        lateinit var icon_name: String
        lateinit var entries: List<Entry>

        class Entry {
            private lateinit var type: String
            private var action_type: String? = null

            val actionType: ActionType? by lazy {
                // A missing action_type gives null, while an unrecognised value gives UNKNOWN.
                action_type?.let(ActionType::parse)
            }

            val dataType: EntryType by lazy {
                // Reading this before type has been set throws, since type is lateinit.
                EntryType.parse(type)
            }

            lateinit var name: String
            var label: String? = null
        }
    }
}
