/*
 * Captures the generic type Map<String, Any> so Gson can deserialize into it.
 */
package co.galvania.android.absence.request.edit

import com.google.gson.reflect.TypeToken

internal class ModuleVariationConfigTypeToken : TypeToken<Map<String, Any>>()
