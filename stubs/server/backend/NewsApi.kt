/*
 * Stand-in of the app's backend, company news endpoints (part of the backend stand-in for the start
 * command and the tests): topics, subscriptions, feeds, items (an item with an audience is theirs
 * alone) with their linked articles and files, attachments, social digests, likes and bookmarks, each answer
 * computed from Backend.state ("news", seeded from stubs/server/data/news.json) and the request.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Answers the news routes from the state's "news" object. Topics and items are read again on each
 * call, and items come newest first by published_at. The per-user id lists for likes, bookmarks
 * and subscriptions are made on first use and changed in place, so later calls see each change.
 * Lists answer with links through page. An item's full record is built by itemJson, whose like
 * count is the number of users whose likes list holds the item's id.
 */
private val Backend.news: JsonObject get() = state.getAsJsonObject("news")

private fun Backend.topics() = news.getAsJsonArray("topics").map { it.asJsonObject }

private fun Backend.items() = news.getAsJsonArray("items").map { it.asJsonObject }
    .sortedByDescending { it.get("published_at").asString }

private fun Backend.item(id: String?) = items().firstOrNull { it.get("id").asString == id }

/** An item with an audience is for those users alone; others get 403. */
private fun visible(item: JsonObject, user: String?) = item.getAsJsonArray("audience")?.any { it.asString == user } ?: true

/** The user's list of ids under news[kind] ("likes", "bookmarks", "subscriptions"), made on first use. */
private fun Backend.ids(kind: String, user: String): JsonArray {
    val byUser = news.getAsJsonObject(kind) ?: JsonObject().also { news.add(kind, it) }
    return byUser.getAsJsonArray(user) ?: JsonArray().also { byUser.add(user, it) }
}

private fun JsonArray.hasId(id: Int) = any { it.asInt == id }

private fun JsonArray.removeId(id: Int) = firstOrNull { it.asInt == id }?.let { remove(it); true } ?: false

/** Topics a user follows: the subscribed ones and the default ones. */
private fun Backend.followed(user: String): List<JsonObject> {
    val subscribed = ids("subscriptions", user)
    return topics().filter { it.get("is_default").asBoolean || subscribed.hasId(it.get("id").asInt) }
}

private fun itemHref(item: JsonObject) = "/api/news/items/${item.get("id").asString}"

private fun Backend.itemJson(item: JsonObject) = JsonObject().apply {
    val id = item.get("id").asInt
    addProperty("id", id)
    add("activity_id", item.get("activity_id"))
    addProperty("is_public", item.get("is_public")?.asBoolean ?: false)
    addProperty("published_at", item.get("published_at").asString)
    add("remote_url", null)
    addProperty("author", item.get("author")?.asString)
    addProperty("title", item.get("title").asString)
    addProperty("content", item.get("content")?.asString)
    add("feature_media", null)
    // the item's files as storage records (DocumentLibraryApi.kt's /api/storage/files)
    add("attachments", JsonArray().apply { item.getAsJsonArray("attachments")?.forEach { f -> f.asJsonObject.get("storage_file")?.let { add(href("/api/storage/files/${it.asString}")) } } })
    add("documents", JsonArray())
    add("topics", JsonArray().apply { item.getAsJsonArray("topics").forEach { add(href("/api/news/topics/${it.asInt}")) } })
    addProperty("like_count", news.getAsJsonObject("likes")?.entrySet()?.count { it.value.asJsonArray.hasId(id) } ?: 0)
    addProperty("comment_count", 0)
    addProperty("shareable", false)
    addProperty("is_likeable", true)
    addProperty("show_author", item.get("author") != null)
    addProperty("commenting_type", "none")
    add("commenting_deep_links", null)
    addProperty("source_type_name", "internal")
    add("surveys", JsonArray().apply { item.getAsJsonArray("surveys")?.forEach { add(href("/api/forms/publications/${it.asInt}")) } })
    add("news", JsonArray().apply { item.getAsJsonArray("news")?.forEach { add(href("/api/news/items/${it.asInt}")) } })
}

internal fun Backend.newsRoutes() {
    route("GET", "/api/users/{uuid}/news/topics") { ex -> page(ex, topics().map { href("/api/news/topics/${it.get("id").asString}") }) }

    route("GET", "/api/news/topics/{id}") { ex ->
        val topic = topics().firstOrNull { it.get("id").asString == ex.params["id"] } ?: return@route Reply.error(404, "Not found", ex.path)
        Reply.json(topic.deepCopy().apply { if (!has("site")) add("site", null) })
    }

    route("GET", "/api/users/{uuid}/news/topic-subscriptions") { ex ->
        page(ex, followed(ex.userUuid!!).map { href("/api/news/topics/${it.get("id").asString}") })
    }

    route("POST", "/api/users/{uuid}/news/topic-subscriptions") { ex ->
        val topic = ex.json?.asJsonObject?.get("topic")?.asInt ?: return@route Reply.error(400, "Bad request", "topic is missing")
        if (topics().none { it.get("id").asInt == topic }) return@route Reply.error(404, "Not found", "No topic $topic")
        ids("subscriptions", ex.userUuid!!).let { if (!it.hasId(topic)) it.add(topic) }
        Reply(201)
    }

    route("DELETE", "/api/users/{uuid}/news/topic-subscriptions/{topicId}") { ex ->
        if (ids("subscriptions", ex.userUuid!!).removeId(ex.params["topicId"]!!.toInt())) Reply(204) else Reply.error(404, "Not found", ex.path)
    }

    route("GET", "/api/users/{uuid}/news/feed") { ex ->
        val followed = followed(ex.userUuid!!).map { it.get("id").asInt }
        page(ex, items().filter { item -> item.getAsJsonArray("topics").any { it.asInt in followed } && visible(item, ex.userUuid) }.map { href(itemHref(it)) })
    }

    route("GET", "/api/news/topics/{id}/items") { ex ->
        val topic = ex.params["id"]!!.toInt()
        page(ex, items().filter { it.getAsJsonArray("topics").hasId(topic) && visible(it, ex.userUuid) }.map { href(itemHref(it)) })
    }

    route("GET", "/api/news/items/{id}") { ex ->
        val item = item(ex.params["id"]) ?: return@route Reply.error(404, "Not found", ex.path)
        if (visible(item, ex.userUuid)) Reply.json(itemJson(item)) else Reply.error(403, "Forbidden", ex.path)
    }

    // an attachment's bytes, typed and named as a download
    route("GET", "/api/news/items/{id}/attachments/{attachmentId}") { ex ->
        val item = item(ex.params["id"])?.takeIf { visible(it, ex.userUuid) } ?: return@route Reply.error(404, "Not found", ex.path)
        val file = item.getAsJsonArray("attachments")?.map { it.asJsonObject }?.firstOrNull { it.get("id").asString == ex.params["attachmentId"] }
            ?: return@route Reply.error(404, "Not found", ex.path)
        Reply(200, file.get("text").asString, file.get("mime_type").asString,
            mapOf("Content-Disposition" to "attachment; filename=\"${file.get("name").asString}\""))
    }

    route("GET", "/api/news/social-digests") { ex ->
        page(ex, (news.getAsJsonArray("social_digests") ?: JsonArray()).map { href("/api/news/social-digests/${it.asJsonObject.get("id").asString}") })
    }

    route("GET", "/api/news/social-digests/{id}") { ex ->
        news.getAsJsonArray("social_digests")?.map { it.asJsonObject }?.firstOrNull { it.get("id").asString == ex.params["id"] }
            ?.let { Reply.json(it) } ?: Reply.error(404, "Not found", ex.path)
    }

    route("GET", "/api/news/items/{id}/liked-items/count") { ex ->
        item(ex.params["id"])?.let { Reply.json(mapOf("count" to itemJson(it).get("like_count").asInt)) } ?: Reply.error(404, "Not found", ex.path)
    }

    route("GET", "/api/news/items/{id}/comments/count") { ex ->
        item(ex.params["id"])?.let { Reply.json(mapOf("count" to 0)) } ?: Reply.error(404, "Not found", ex.path)
    }

    route("POST", "/api/users/{uuid}/news/liked-items") { ex ->
        val id = ex.json?.asJsonObject?.get("item")?.asInt ?: return@route Reply.error(400, "Bad request", "item is missing")
        item(id.toString()) ?: return@route Reply.error(404, "Not found", "No item $id")
        ids("likes", ex.userUuid!!).let { if (!it.hasId(id)) it.add(id) }
        Reply(201)
    }

    route("HEAD", "/api/users/{uuid}/news/liked-items/{id}") { ex ->
        if (ids("likes", ex.userUuid!!).hasId(ex.params["id"]!!.toInt())) Reply(200) else Reply(404)
    }

    route("DELETE", "/api/users/{uuid}/news/liked-items/{id}") { ex ->
        if (ids("likes", ex.userUuid!!).removeId(ex.params["id"]!!.toInt())) Reply(204) else Reply.error(404, "Not found", ex.path)
    }

    route("GET", "/api/users/{uuid}/news/bookmarks") { ex ->
        page(ex, ids("bookmarks", ex.userUuid!!).reversed().map { href("/api/users/${ex.userUuid}/news/bookmarks/${it.asInt}") })
    }

    route("POST", "/api/users/{uuid}/news/bookmarks") { ex ->
        val id = ex.json?.asJsonObject?.get("publication")?.asInt ?: return@route Reply.error(400, "Bad request", "publication is missing")
        item(id.toString()) ?: return@route Reply.error(404, "Not found", "No item $id")
        ids("bookmarks", ex.userUuid!!).let { if (!it.hasId(id)) it.add(id) }
        Reply(201)
    }

    route("GET", "/api/users/{uuid}/news/bookmarks/{id}") { ex ->
        val id = ex.params["id"]!!.toInt()
        val item = item(id.toString())?.takeIf { ids("bookmarks", ex.userUuid!!).hasId(id) } ?: return@route Reply.error(404, "Not found", ex.path)
        Reply.json(JsonObject().apply {
            addProperty("id", id)
            addProperty("title", item.get("title").asString)
            add("publication", href(itemHref(item)))
        })
    }

    route("HEAD", "/api/users/{uuid}/news/bookmarks/{id}") { ex ->
        if (ids("bookmarks", ex.userUuid!!).hasId(ex.params["id"]!!.toInt())) Reply(200) else Reply(404)
    }

    route("DELETE", "/api/users/{uuid}/news/bookmarks/{id}") { ex ->
        if (ids("bookmarks", ex.userUuid!!).removeId(ex.params["id"]!!.toInt())) Reply(204) else Reply.error(404, "Not found", ex.path)
    }
}
