/*
 * Stand-in of the app's backend, feature modules' card endpoints (part of the backend stand-in for the
 * start command and the tests): emergencies, survey feed, publications and answers, approvals (task assistant),
 * my day's urgent tasks, alerts, categories and counts, trigger invocations (extension framework), and the weather service's forecast (its host
 * is fixed in its client: the JVM's hosts file points it here, where Backend.listen serves it on 443),
 * each answer computed from Backend.state (seeded from stubs/server/data/feature_cards.json) and the request.
 */
package backend

import com.google.gson.JsonObject

private fun Backend.list(name: String) = state.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

private fun Backend.byId(name: String, id: String?) = list(name).firstOrNull { it.get("id").asString == id }

/** Items of a list that belong to the user (no "user" field: everyone's). */
private fun Backend.usersOf(name: String, ex: Exchange) = list(name).filter { item ->
    item.get("user")?.asString.let { it == null || it == ex.params["uuid"] }
}

/** The item without its bookkeeping field. */
private fun shown(item: JsonObject) = item.deepCopy().apply { remove("user") }

internal fun Backend.featureCardsRoutes() {
    weatherRoutes()

    // Emergencies: company-wide, newest first
    route("GET", "/api/emergencies") { ex ->
        page(ex, list("emergencies").sortedByDescending { it.get("published_at").asString }.map { href("/api/emergencies/${it.get("id").asString}") })
    }
    route("GET", "/api/emergencies/{id}") { ex ->
        byId("emergencies", ex.params["id"])?.let { Reply.json(it) } ?: Reply.error(404, "Not found", ex.path)
    }

    // Surveys: the user's survey publications, newest first
    route("GET", "/api/users/{uuid}/forms/surveys/feed") { ex ->
        page(ex, usersOf("surveys", ex).sortedByDescending { it.get("published_at")?.asString }.map { href("/api/forms/publications/${it.get("id").asString}") })
    }
    route("GET", "/api/forms/publications/{id}") { ex ->
        byId("surveys", ex.params["id"])?.let { Reply.json(shown(it)) } ?: Reply.error(404, "Not found", ex.path)
    }
    // the user's answers to a survey (none given yet: not found)
    route("GET", "/api/users/{uuid}/forms/surveys/{surveyId}/submits") { ex ->
        usersOf("survey_submits", ex).firstOrNull { it.get("publication_id").asString == ex.params["surveyId"] }
            ?.let { Reply.json(shown(it)) } ?: Reply.error(404, "Not found", ex.path)
    }

    // Approvals (task assistant): the requests the user still has to handle, oldest first
    route("GET", "/api/users/{uuid}/approvals") { ex ->
        page(ex, usersOf("approvals", ex).filter { it.get("completed")?.asBoolean != true }
            .sortedBy { it.get("requested_at").asString }.map { href("/api/approvals/${it.get("id").asString}") })
    }
    route("GET", "/api/approvals/{id}") { ex ->
        byId("approvals", ex.params["id"])?.let { Reply.json(shown(it)) } ?: Reply.error(404, "Not found", ex.path)
    }

    // My day: the user's tasks (filtered by status, type and priority), their categories and alerts
    val myDay = "/api/bespoke/delhaize/my-day"
    fun tasks(ex: Exchange) = usersOf("myday_tasks", ex).filter { task ->
        val publication = task.getAsJsonObject("task_publication")
        ex.query("status")?.split(",")?.contains(task.get("status").asString) != false &&
            ex.query("type")?.let { it == publication.get("type").asString } != false &&
            ex.query("priority")?.let { it == publication.get("priority").asString } != false
    }
    route("GET", "$myDay/users/{uuid}/tasks") { ex -> page(ex, tasks(ex).map { href("$myDay/tasks/${it.get("id").asString}") }) }
    // the module's own search: the user's tasks whose title has a word starting with each asked word
    route("GET", "$myDay/users/{uuid}/tasks/search") { ex ->
        val words = ex.query("query").orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
        page(ex, usersOf("myday_tasks", ex).filter { task ->
            val title = task.getAsJsonObject("task_publication").get("content_title").asString.lowercase().split(" ")
            words.isNotEmpty() && words.all { w -> title.any { it.startsWith(w) } }
        }.map { mapOf("spencer_model" to "spencer_my_day.model.task.filter", "href" to "$myDay/tasks/${it.get("id").asString}") })
    }
    route("GET", "$myDay/users/{uuid}/tasks/count") { ex -> Reply.json(mapOf("count" to tasks(ex).size)) }
    route("GET", "$myDay/tasks/{id}") { ex ->
        val task = byId("myday_tasks", ex.params["id"]) ?: return@route Reply.error(404, "Not found", ex.path)
        Reply.json(shown(task).apply {
            val publication = getAsJsonObject("task_publication")
            val categories = publication.getAsJsonArray("categories").map { href("$myDay/categories/${it.asString}") }
            publication.add("category", categories.first())
            publication.add("categories", Backend.gson.toJsonTree(categories))
        })
    }
    route("GET", "$myDay/users/{uuid}/categories") { ex -> page(ex, usersOf("myday_categories", ex).map { href("$myDay/categories/${it.get("id").asString}") }) }
    route("GET", "$myDay/categories/{id}") { ex ->
        byId("myday_categories", ex.params["id"])?.let { Reply.json(shown(it)) } ?: Reply.error(404, "Not found", ex.path)
    }
    route("GET", "$myDay/users/{uuid}/alerts") { ex ->
        page(ex, usersOf("myday_alerts", ex).filter { it.get("publish_state").asString == "published" }
            .sortedByDescending { it.get("publish_date").asString }.map { href("$myDay/alerts/${it.get("id").asString}") })
    }
    route("GET", "$myDay/alerts/{id}") { ex ->
        byId("myday_alerts", ex.params["id"])?.let { Reply.json(shown(it)) } ?: Reply.error(404, "Not found", ex.path)
    }

    // Extension framework: a trigger's invocation, linked from its card feed activity
    route("GET", "/api/extensions/trigger-invocations/{id}") { ex ->
        byId("trigger_invocations", ex.params["id"])?.let { Reply.json(it) } ?: Reply.error(404, "Not found", ex.path)
    }
}

/** The weather service's host as its client names it (the JVM's hosts file points it here). */
const val WEATHER_SITE = "weather-ydn-yql.media.yahoo.com"

/**
 * Stand-in of the weather service's one call: the forecast for the seeded place ("weather") nearest to
 * the given coordinates, one day a line from today on (dates as epoch seconds of each day's start), in
 * °C or (u=f) °F. The request must carry an OAuth 1 Authorization header with a consumer key and signature.
 */
private fun Backend.weatherRoutes() {
    route("GET", "/$WEATHER_SITE/forecastrss") { ex ->
        val oauth = ex.header("Authorization") ?: ""
        if (!oauth.startsWith("OAuth ") || "oauth_consumer_key=" !in oauth || "oauth_signature=" !in oauth)
            return@route Reply.error(401, "Unauthorized", "An OAuth 1 Authorization header is required")
        val lat = ex.query("lat")?.toDoubleOrNull() ?: return@route Reply.error(400, "Bad request", "lat is missing")
        val lon = ex.query("lon")?.toDoubleOrNull() ?: return@route Reply.error(400, "Bad request", "lon is missing")
        val place = list("weather").minByOrNull {
            Math.hypot(it.get("latitude").asDouble - lat, it.get("longitude").asDouble - lon)
        } ?: return@route Reply.error(404, "Not found", "No forecast")
        val today = java.time.LocalDate.now()
        fun unit(celsius: Int) = if (ex.query("u") == "f") Math.round(celsius * 9 / 5.0 + 32).toInt() else celsius
        Reply.json(JsonObject().apply {
            add("location", JsonObject().apply { add("city", place.get("city")); add("country", place.get("country")) })
            add("forecasts", Backend.gson.toJsonTree(place.getAsJsonArray("days").mapIndexed { i, day ->
                val date = today.plusDays(i.toLong())
                day.asJsonObject.deepCopy().apply {
                    addProperty("day", date.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH))
                    addProperty("date", date.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond())
                    addProperty("low", unit(day.asJsonObject.get("low").asInt))
                    addProperty("high", unit(day.asJsonObject.get("high").asInt))
                }
            }))
        })
    }
}
