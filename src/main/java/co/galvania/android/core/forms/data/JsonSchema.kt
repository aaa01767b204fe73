/*
 * A JSON schema kept as a plain string-keyed map, with a typed accessor for its title.
 */
package co.galvania.android.core.forms.data

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

class JsonSchema : HashMap<String, Any>() {
    val title: String?
        get() =
            try {
                // A missing or non-string title gives null through the safe cast, not an
                // exception.
                val title = get("title")
                (title as? String)

            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
                null
            }
}
