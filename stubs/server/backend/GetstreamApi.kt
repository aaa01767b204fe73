/*
 * Stand-in of the card feed service (part of the backend stand-in for the start command and the tests):
 * the app's `/api/cards/token`, which hands the signed-in user a token for their feed, and the feed
 * service's own REST call that the stream-java client makes for a flat feed's activities. The client's
 * host is fixed by its region, so the JVM's hosts file (stubs/server/hosts) points that name at this
 * machine, where Backend.listen serves it. Activities are the state's `getstream.feeds`, per feed
 * "<group_slug>:<feed_id>". Also the chat service's upload of a message's file to a channel, which the app
 * sends to the full channel URL JavaScript hands it; the files are kept with the stored files (ScreensApi.kt).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/** The feed service's host as the client builds it for the app's region. */
const val GETSTREAM_SITE = "dublin-api.stream-io-api.com"

internal fun Backend.getstreamRoutes() {
    fun getstream() = state.getAsJsonObject("getstream") ?: JsonObject().also { state.add("getstream", it) }
    fun tokens() = getstream().getAsJsonObject("tokens") ?: JsonObject().also { getstream().add("tokens", it) }

    // The user's feed is "user:<uuid with underscores>", the id form the feed service takes.
    route("GET", "/api/cards/token") { ex ->
        val feedId = ex.userUuid!!.replace("-", "_")
        val token = UUID.randomUUID().toString()
        val seconds = 3600
        tokens().addProperty(token, "user:$feedId")
        Reply.json(JsonObject().apply {
            addProperty("token", token)
            addProperty("expires_in", seconds * 1000)
            addProperty("expires_at", System.currentTimeMillis() / 1000.0 + seconds)
            addProperty("group_slug", "user")
            addProperty("feed_slug", "user")
            addProperty("feed_id", feedId)
        })
    }

    // A token opens only the feed it was issued for; newest activities first, `limit` of them.
    route("GET", "/$GETSTREAM_SITE/api/v1.0/feed/{slug}/{id}") { ex ->
        val feed = "${ex.params["slug"]}:${ex.params["id"]}"
        if (tokens().get(ex.header("Authorization") ?: "")?.asString != feed)
            return@route Reply.json(mapOf("detail" to "The token doesn't open $feed", "code" to 17,
                "exception" to "NotAllowedException", "status_code" to 403), 403)
        val activities = getstream().getAsJsonObject("feeds")?.getAsJsonArray(feed) ?: JsonArray()
        val limit = ex.query("limit")?.toIntOrNull() ?: 25
        Reply.json(JsonObject().apply {
            add("results", JsonArray().apply { activities.sortedByDescending { it.asJsonObject.get("time")?.asString }.take(limit).forEach { add(it) } })
        })
    }

    // A multipart "file" part, sent with the user's token and the app's api_key; the answer is where it can be fetched.
    for (kind in listOf("file", "image")) route("POST", "/channels/{type}/{id}/$kind") { ex ->
        if (ex.header("Authorization").isNullOrBlank() || ex.query("api_key").isNullOrEmpty())
            return@route Reply.json(mapOf("code" to 5, "message" to "Both the token and the api_key are required", "StatusCode" to 401), 401)
        val (name, type, bytes) = filePart(ex, "file")
            ?: return@route Reply.json(mapOf("code" to 4, "message" to "The form has no file", "StatusCode" to 400), 400)
        val key = "chat-${ex.params["type"]}-${ex.params["id"]}/${UUID.randomUUID()}-${name ?: kind}"
        storeFile(key, type ?: "application/octet-stream", bytes)
        Reply.json(mapOf("file" to url("files/${key.substringBefore('/')}/${Backend.enc(key.substringAfter('/')).replace("+", "%20")}")))
    }
}

/** The named part of a multipart form: its file name, type and bytes (the body read as Latin-1, one char a byte). */
private fun filePart(ex: Exchange, part: String): Triple<String?, String?, ByteArray>? {
    val boundary = ex.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
    return String(ex.bytes, Charsets.ISO_8859_1).split("--$boundary").firstNotNullOfOrNull { p ->
        val head = p.substringBefore("\r\n\r\n")
        if (!Regex("[; ]name=\"$part\"").containsMatchIn(head)) null
        else Triple(Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1), Regex("(?i)content-type: *(\\S+)").find(head)?.groupValues?.get(1),
            p.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}
