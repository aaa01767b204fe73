/*
 * Stand-in of the card feed service's reactions (part of the backend stand-in for the start command and
 * the tests, beside GetstreamApi.kt): the REST calls the stream-java client makes for a news item's
 * reactions: a flat feed's activities enriched with the reader's own reactions and every kind's count,
 * adding a reaction and deleting one. Reactions are the state's `getstream.reactions` (each with its
 * user, the feed id the token was issued for); activities are `getstream.feeds`, as in GetstreamApi.kt.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

internal fun Backend.getstreamReactionsRoutes() {
    fun getstream() = state.getAsJsonObject("getstream") ?: JsonObject().also { state.add("getstream", it) }
    fun reactions() = getstream().getAsJsonArray("reactions") ?: JsonArray().also { getstream().add("reactions", it) }
    /** The feed ("<slug>:<id>") the request's token opens, or null for an unknown token. */
    fun feedOf(ex: Exchange) = getstream().getAsJsonObject("tokens")?.get(ex.header("Authorization") ?: "")?.asString
    fun denied(what: String) = Reply.json(mapOf("detail" to "The token doesn't open $what", "code" to 17,
        "exception" to "NotAllowedException", "status_code" to 403), 403)

    // newest first, only ids at or after id_gte, and at or before id_lte (an id's place is its
    // activity's time); with the reader's reactions and each kind's count
    route("GET", "/$GETSTREAM_SITE/api/v1.0/enrich/feed/{slug}/{id}") { ex ->
        val feed = "${ex.params["slug"]}:${ex.params["id"]}"
        if (feedOf(ex) != feed) return@route denied(feed)
        val reader = ex.params["id"]!!
        val from = ex.query("id_gte")
        val feedActivities = (getstream().getAsJsonObject("feeds")?.getAsJsonArray(feed) ?: JsonArray()).map { it.asJsonObject }
        val upTo = ex.query("id_lte")?.let { id -> feedActivities.firstOrNull { it.get("id").asString == id }?.get("time")?.asString ?: "" }
        val activities = feedActivities
            .filter { from == null || it.get("id").asString >= from }
            .filter { upTo == null || (it.get("time")?.asString ?: "") <= upTo }
            .sortedByDescending { it.get("time")?.asString }
            .take(ex.query("limit")?.toIntOrNull() ?: 25)
        Reply.json(JsonObject().apply {
            add("results", JsonArray().apply {
                activities.forEach { activity ->
                    val all = reactions().map { it.asJsonObject }.filter { it.get("activity_id").asString == activity.get("id").asString }
                    add(activity.deepCopy().apply {
                        if (ex.query("with_own_reactions") == "true") add("own_reactions", JsonObject().apply {
                            all.filter { it.get("user_id").asString == reader }.groupBy { it.get("kind").asString }
                                .forEach { (kind, list) -> add(kind, JsonArray().apply { list.forEach { add(it) } }) }
                        })
                        if (ex.query("with_reaction_counts") == "true") add("reaction_counts", JsonObject().apply {
                            all.groupingBy { it.get("kind").asString }.eachCount().forEach { (kind, n) -> addProperty(kind, n) }
                        })
                    })
                }
            })
        })
    }

    route("POST", "/$GETSTREAM_SITE/api/v1.0/reaction") { ex ->
        val feed = feedOf(ex) ?: return@route denied("reactions")
        val body = ex.json?.asJsonObject
        val kind = body?.get("kind")?.asString
        val activityId = body?.get("activity_id")?.asString
        if (kind.isNullOrEmpty() || activityId.isNullOrEmpty())
            return@route Reply.json(mapOf("detail" to "kind and activity_id are required", "status_code" to 400), 400)
        val now = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").format(LocalDateTime.now(ZoneOffset.UTC))
        val reaction = JsonObject().apply {
            addProperty("id", UUID.randomUUID().toString())
            addProperty("kind", kind)
            addProperty("activity_id", activityId)
            addProperty("user_id", feed.substringAfter(':'))
            add("data", body.get("data") ?: JsonObject())
            addProperty("created_at", now)
            addProperty("updated_at", now)
        }
        reactions().add(reaction)
        Reply.json(reaction, 201)
    }

    // only the reader's own reaction can be deleted
    route("DELETE", "/$GETSTREAM_SITE/api/v1.0/reaction/{id}") { ex ->
        val feed = feedOf(ex) ?: return@route denied("reactions")
        val reaction = reactions().firstOrNull { it.asJsonObject.get("id").asString == ex.params["id"] }
            ?: return@route Reply.json(mapOf("detail" to "No reaction ${ex.params["id"]}", "status_code" to 404), 404)
        if (reaction.asJsonObject.get("user_id").asString != feed.substringAfter(':')) return@route denied("this reaction")
        reactions().remove(reaction)
        Reply.json(mapOf("duration" to "1ms"))
    }
}
