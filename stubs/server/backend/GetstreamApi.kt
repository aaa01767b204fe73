/*
 * Stand-in of the card feed service (part of the backend stand-in for the start command and the tests):
 * the app's `/api/cards/token`, which hands the signed-in user a token for their feed, and the feed
 * service's own REST call that the stream-java client makes for a flat feed's activities. The client's
 * host is fixed by its region, so the JVM's hosts file (stubs/server/hosts) points that name at this
 * machine, where Backend.listen serves it. Activities are the state's `getstream.feeds`, per feed
 * "<group_slug>:<feed_id>".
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
}
