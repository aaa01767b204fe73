package co.galvania.android.core.api.parsing

import com.google.gson.JsonParseException

/**
 * A response body that could not be read as the expected type. [data] keeps the raw body, so the
 * API error log can show what the server sent.
 */
class SpencerParseException(val data: String?, cause: Throwable) : JsonParseException(cause.message, cause)
