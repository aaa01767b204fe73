/*
 * Stand-in of the app's backend, people endpoints (part of the backend stand-in for the start
 * command and the tests): colleagues and team from the users' manager links, a user's availability
 * and the planning calendars (working days, public holidays, on-call days and absences), each answer
 * computed from Backend.state ("users", "people" seeded from stubs/server/data/people.json) and the request.
 * The search answers the people model (spencer_user.model.user) from the users' names and titles,
 * and the sites and news items models from theirs (SitesApi.kt, NewsApi.kt).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

private val Backend.people: JsonObject get() = state.getAsJsonObject("people")

private fun Backend.users() = state.getAsJsonArray("users").map { it.asJsonObject }

private fun userPath(uuid: String) = "/api/users/$uuid"

private fun managerPath(user: JsonObject): String? =
    user.getAsJsonObject("manager")?.get("href")?.asString?.let { "/api/" + it.substringAfter("/api/") }

/** Users under the same manager as [user], the user too (a user without a manager is alone), by name. */
private fun Backend.colleagues(user: JsonObject): List<JsonObject> {
    val manager = managerPath(user) ?: return listOf(user)
    return users().filter { managerPath(it) == manager }.sortedBy { "${it.get("lastname")?.asString} ${it.get("firstname")?.asString}" }
}

/** The users whose manager is [uuid], by name. */
private fun Backend.reports(uuid: String) = users().filter { managerPath(it) == userPath(uuid) }
    .sortedBy { "${it.get("lastname")?.asString} ${it.get("firstname")?.asString}" }

private fun Backend.schedule(uuid: String): JsonObject? = people.getAsJsonObject("schedules")?.getAsJsonObject(uuid)

private fun JsonObject?.hasDay(key: String, date: LocalDate, default: Boolean) =
    this?.getAsJsonArray(key)?.any { it.asInt == date.dayOfWeek.value } ?: default

private fun Backend.isHoliday(date: LocalDate) = people.getAsJsonArray("public_holidays")?.any { it.asString == date.toString() } == true

private fun Backend.isWorkingDay(uuid: String, date: LocalDate) =
    schedule(uuid).hasDay("working_days", date, date.dayOfWeek.value <= 5) && !isHoliday(date)

private fun Backend.isOnCall(uuid: String, date: LocalDate) = schedule(uuid).hasDay("on_call_days", date, false)

/** The user's absences that cover [date]. */
private fun Backend.absences(uuid: String, date: LocalDate) = people.getAsJsonArray("absences").map { it.asJsonObject }.filter {
    it.get("user").asString == uuid && !date.isBefore(LocalDate.parse(it.get("start_date").asString)) &&
        !date.isAfter(LocalDate.parse(it.get("end_date").asString))
}

/** A date parameter ("2026-12-17", or a date-time whose day it takes). */
private fun day(value: String?): LocalDate? = value?.takeIf { it.length >= 10 }?.let { runCatching { LocalDate.parse(it.substring(0, 10)) }.getOrNull() }

/** `{start_date, end_date, user, days}` for the user and range, with the parts asked in includes[]. */
private fun Backend.calendar(ex: Exchange, uuid: String): Any? {
    val start = day(ex.query("start-date")) ?: return null
    val end = day(ex.query("end-date")) ?: return null
    val includes = ex.queryParams["includes[]"].orEmpty()
    val days = JsonArray()
    generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.forEach { date ->
        days.add(JsonObject().apply {
            addProperty("date", date.toString())
            if ("general" in includes) add("general", JsonObject().apply {
                addProperty("working_day", isWorkingDay(uuid, date))
                addProperty("public_holiday", isHoliday(date))
                addProperty("on_call", isOnCall(uuid, date))
            })
            add("shift", null)
            if ("absences" in includes) add("absences", JsonArray().apply {
                absences(uuid, date).forEach { a -> add(JsonObject().apply {
                    add("period", a.get("period")); add("availability", a.get("availability")); add("on_call", a.get("on_call"))
                }) }
            })
        })
    }
    return JsonObject().apply {
        addProperty("start_date", start.toString())
        addProperty("end_date", end.toString())
        add("user", href(userPath(uuid)))
        add("days", days)
    }
}

internal fun Backend.peopleRoutes() {
    route("GET", "/api/users/{uuid}/colleagues") { ex ->
        val user = user(ex.params["uuid"]) ?: return@route Reply.error(404, "Not found", "No user ${ex.params["uuid"]}")
        page(ex, colleagues(user).map { href(userPath(it.get("spencer_uuid").asString)) }, RELATIONS_PAGE)
    }

    route("GET", "/api/users/{uuid}/team") { ex ->
        val uuid = ex.params["uuid"]!!
        if (user(uuid) == null) return@route Reply.error(404, "Not found", "No user $uuid")
        page(ex, reports(uuid).map { href(userPath(it.get("spencer_uuid").asString)) }, RELATIONS_PAGE)
    }

    // An absence that day wins, then a day off (weekend, holiday), else at work; on call as scheduled.
    route("GET", "/api/users/{uuid}/absences/availability") { ex ->
        val uuid = ex.params["uuid"]!!
        if (user(uuid) == null) return@route Reply.error(404, "Not found", "No user $uuid")
        val date = day(ex.query("date")) ?: return@route Reply.error(400, "Bad request", "date is required")
        val absences = absences(uuid, date)
        val availability = when {
            absences.any { it.get("availability").asString == "absent" } -> "absent"
            absences.any { it.get("availability").asString == "work_from_home" } -> "work_from_home"
            !isWorkingDay(uuid, date) -> "non_working_day"
            else -> "at_work"
        }
        Reply.json(mapOf("availability" to availability, "on_call" to (isOnCall(uuid, date) || absences.any { it.get("on_call").asBoolean })))
    }

    // The people the user follows: the colleagues (the user too) and the user's own team.
    route("GET", "/api/users/{uuid}/planning/following-calendar") { ex ->
        val uuid = ex.params["uuid"]!!
        val user = user(uuid) ?: return@route Reply.error(404, "Not found", "No user $uuid")
        val followed = (colleagues(user) + reports(uuid)).map { it.get("spencer_uuid").asString }.distinct()
        val calendars = followed.map { calendar(ex, it) ?: return@route Reply.error(400, "Bad request", "start-date and end-date are required") }
        Reply.json(mapOf("data" to calendars))
    }

    // Every word of the query must start a word of an object's fields: users by name and title, sites by
    // name and address (both embedded), news items by title (linked only), document library nodes by name
    // (embedded); the asked model, else all of them.
    route("GET", "/api/search") { ex ->
        val model = ex.query("spencer-model")
        val words = ex.query("query").orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
        fun hits(name: String, objects: List<JsonObject>, fields: List<String>, path: (JsonObject) -> String, embed: (JsonObject) -> JsonObject?) =
            if (model != null && model != name || words.isEmpty()) emptyList() else objects.mapNotNull { o ->
                val matched = fields.filter { f -> o.get(f)?.takeIf { !it.isJsonNull }?.asString?.lowercase()?.split(" ")?.any { w -> words.any { w.startsWith(it) } } == true }
                val text = fields.mapNotNull { o.get(it)?.takeIf { !it.isJsonNull }?.asString?.lowercase() }.joinToString(" ").split(" ")
                if (matched.isEmpty() || !words.all { q -> text.any { it.startsWith(q) } }) null else mapOf(
                    "score" to matched.size.toDouble(),
                    "spencer_model" to name,
                    "href" to path(o),
                    "object" to embed(o),
                    "hits" to matched.map { mapOf("key" to it, "values" to listOf(o.get(it).asString)) }
                )
            }
        val news = state.getAsJsonObject("news")?.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        page(ex, (hits(USER_MODEL, users(), listOf("firstname", "lastname", "title"), { userPath(it.get("spencer_uuid").asString) }, { it }) +
            hits(SITE_MODEL, sites(), listOf("name", "address"), ::sitePath, ::siteJson) +
            hits(NEWS_MODEL, news, listOf("title"), { "/api/news/items/${it.get("id").asString}" }, { null }) +
            hits(DOCUMENT_MODEL, documentNodes(), listOf("name"), { "/api/document-library/node/${it.get("id").asString}" }, { it })
        ).sortedByDescending { it["score"] as Double })
    }
}

private const val USER_MODEL = "spencer_user.model.user"
private const val SITE_MODEL = "spencer_facility.entity.site"
private const val NEWS_MODEL = "spencer_news.entity.item"
private const val DOCUMENT_MODEL = "spencer_document_library.entity.node"

/** Colleagues and teams come in small pages, as a server pages a large department's. */
private const val RELATIONS_PAGE = 3
