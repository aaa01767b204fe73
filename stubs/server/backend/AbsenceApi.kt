/*
 * Stand-in of the app's backend, absence endpoints (part of the backend stand-in for the start command
 * and the tests): absence type groups and types, the user's absence rights and their balances, the
 * user's absence periods (requested, simulated against the balances, listed, edited, cancelled), the
 * approvals the user decides on (deciding one changes its period's state) and the planning calendar's
 * working days, each answer computed from Backend.state ("absences") and the request.
 * Seed period dates written "+n" ("-n") are the n-th working day after (before) the day the backend starts.
 */
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private const val WORK_HOURS_IN_DAY = 8.0
/** The states whose days count against a balance and that the "requested" filter lists. */
private val REQUESTED = setOf("pending_request", "pending_cancellation", "approved")

internal fun Backend.absenceRoutes() {
    fun relativeDates(item: JsonElement, keys: List<String>) = keys.forEach { key ->
        val value = item.asJsonObject.get(key).asString
        if (value.startsWith("+") || value.startsWith("-")) {
            var day = LocalDate.now(ZoneOffset.UTC)
            repeat(Math.abs(value.toInt())) { do day = day.plusDays(if (value.startsWith("-")) -1 else 1) while (!isWorkingDay(day)) }
            item.asJsonObject.addProperty(key, format(day.atStartOfDay().atOffset(ZoneOffset.UTC)))
        }
    }
    absences().getAsJsonArray("periods").forEach { relativeDates(it, listOf("start", "end")) }
    list("rights").forEach { right -> right.getAsJsonArray("time_accounts")?.forEach { relativeDates(it, listOf("valid_from", "valid_till")) } }

    route("GET", "/api/absences/absence-type-groups") { ex ->
        page(ex, list("type_groups").map { href("/api/absences/absence-type-groups/${it.get("id").asString}") })
    }
    route("GET", "/api/absences/absence-type-groups/{gid}") { ex ->
        find("type_groups", ex.params["gid"])?.let { Reply.json(it) } ?: notFound(ex)
    }
    route("GET", "/api/absences/absence-types/{tid}") { ex ->
        find("types", ex.params["tid"])?.let { Reply.json(typeJson(it)) } ?: notFound(ex)
    }

    route("GET", "/api/users/{uuid}/absences/absence-type-groups/{gid}/absence-rights") { ex ->
        val gid = ex.params["gid"]
        page(ex, rights(ex).filter { typeOf(it)?.get("group")?.asString == gid }
            .map { href("/api/users/${ex.params["uuid"]}/absences/absence-type-groups/$gid/absence-rights/${it.get("id").asString}") })
    }
    route("GET", "/api/users/{uuid}/absences/absence-type-groups/{gid}/absence-rights/{rid}") { ex ->
        rights(ex).firstOrNull { it.get("id").asString == ex.params["rid"] }?.let { Reply.json(rightJson(it)) } ?: notFound(ex)
    }
    route("GET", "/api/users/{uuid}/absences/absence-rights/{rid}/balance") { ex ->
        val right = rights(ex).firstOrNull { it.get("id").asString == ex.params["rid"] } ?: return@route notFound(ex)
        Reply.json(mapOf("amount" to remaining(right, ex.params["uuid"]!!), "unit" to right.get("unit").asString))
    }
    // The group's total of the rights counted in it, per unit; null for a unit none of them has.
    route("GET", "/api/users/{uuid}/absences/absence-type-groups/{gid}/balance") { ex ->
        val counted = rights(ex).filter { typeOf(it)?.let { t -> t.get("group").asString == ex.params["gid"] && t.get("include_in_group_total").asBoolean } == true }
        fun total(unit: String) = counted.filter { it.get("unit").asString == unit }.takeIf { it.isNotEmpty() }
            ?.sumOf { remaining(it, ex.params["uuid"]!!) }
        Reply.json(JsonObject().apply { addProperty("days", total("days")); addProperty("hours", total("hours")) })
    }

    // A right's time accounts, each with what is left of it: the days taken use up the accounts that expire first.
    route("GET", "/api/users/{uuid}/absences/absence-types/{tid}/time-accounts") { ex ->
        val right = rights(ex).firstOrNull { it.get("absence_type").asString == ex.params["tid"] }
        page(ex, right?.let { timeAccounts(it, ex.params["uuid"]!!) } ?: emptyList())
    }

    // filter "requested": the periods still standing (pending or approved); no filter: every period.
    route("GET", "/api/users/{uuid}/absences/absence-periods") { ex ->
        val uuid = ex.params["uuid"]!!
        val group = ex.query("absence-type-group")
        val periods = list("periods").filter { it.get("user").asString == uuid }
            .filter { ex.query("filter") != "requested" || it.get("state").asString in REQUESTED }
            .filter { group == null || find("types", it.get("absence_type").asString)?.get("group")?.asString == group }
            .sortedBy { it.get("start").asString }
        page(ex, periods.map { href("/api/users/$uuid/absences/absence-periods/${it.get("id").asString}") }, 100)
    }
    route("GET", "/api/users/{uuid}/absences/absence-periods/{pid}") { ex ->
        period(ex)?.let { Reply.json(periodJson(it)) } ?: notFound(ex)
    }

    // A request for one absence type: refused (400) for a type the user has no right to, days already
    // taken or a balance too small; with simulation=false it is stored as a pending request.
    route("POST", "/api/users/{uuid}/absences/absence-periods") { ex ->
        val uuid = ex.params["uuid"]!!
        if (uuid != ex.userUuid) return@route Reply.error(403, "Forbidden", "Only the user requests their absences")
        val body = ex.json as? JsonObject ?: return@route refused("A JSON body is required")
        val period = JsonObject().apply {
            addProperty("id", nextId())
            addProperty("user", uuid)
            listOf("absence_type", "start", "end", "shift").forEach { add(it, body.get(it) ?: return@route refused("$it is required")) }
            addProperty("state", "pending_request")
            add("priority", body.get("priority") ?: JsonNull.INSTANCE)
            add("description", body.get("description") ?: JsonNull.INSTANCE)
            add("feedback", JsonNull.INSTANCE)
            add("approver", JsonNull.INSTANCE)
        }
        refusal(period)?.let { return@route refused(it) }
        if (ex.query("simulation") == "false") absences().getAsJsonArray("periods").add(period)
        Reply.json(periodJson(period), if (ex.query("simulation") == "false") 201 else 200)
    }

    route("PUT", "/api/users/{uuid}/absences/absence-periods/{pid}") { ex ->
        val period = period(ex) ?: return@route notFound(ex)
        if (ex.params["uuid"] != ex.userUuid) return@route Reply.error(403, "Forbidden", "Only the user edits their absences")
        val body = ex.json as? JsonObject ?: return@route refused("A JSON body is required")
        val changed = period.deepCopy().apply {
            listOf("absence_type", "start", "end", "shift", "priority", "description").forEach { key -> body.get(key)?.let { add(key, it) } }
            addProperty("state", "pending_request")
        }
        refusal(changed, period.get("id").asString)?.let { return@route refused(it) }
        changed.entrySet().forEach { (key, value) -> period.add(key, value) }
        Reply(204)
    }

    // Cancelling: a pending request is cancelled at once, an approved period waits for its cancellation's approval.
    route("DELETE", "/api/users/{uuid}/absences/absence-periods/{pid}") { ex ->
        val period = period(ex) ?: return@route notFound(ex)
        if (ex.params["uuid"] != ex.userUuid) return@route Reply.error(403, "Forbidden", "Only the user cancels their absences")
        when (period.get("state").asString) {
            "pending_request" -> period.addProperty("state", "cancelled")
            "approved" -> period.addProperty("state", "pending_cancellation")
            else -> return@route refused("This absence can no longer be cancelled")
        }
        Reply(204)
    }

    // The approvals waiting for the user: requests (or cancellations) of absence periods they decide on.
    route("GET", "/api/users/{uuid}/approvals/{type}") { ex ->
        val pending = list("approvals").filter {
            it.get("approver").asString == ex.params["uuid"] && it.get("type").asString == ex.params["type"] && it.get("state").asString == "requested"
        }
        page(ex, pending.map { href("/api/users/${ex.params["uuid"]}/approvals/${ex.params["type"]}/${it.get("id").asString}") }, 100)
    }
    route("GET", "/api/users/{uuid}/approvals/{type}/{aid}") { ex ->
        approval(ex)?.let { Reply.json(approvalJson(it)) } ?: notFound(ex)
    }
    // Deciding: approving a request approves its period, approving a cancellation cancels it; a rejection
    // keeps the reason as the period's feedback. A decided approval can't be decided again.
    route("PUT", "/api/users/{uuid}/approvals/{type}/{aid}") { ex ->
        val approval = approval(ex) ?: return@route notFound(ex)
        if (ex.params["uuid"] != ex.userUuid) return@route Reply.error(403, "Forbidden", "Only the approver decides")
        if (approval.get("state").asString != "requested") return@route refused("This request has already been decided")
        val body = ex.json as? JsonObject ?: return@route refused("A JSON body is required")
        val decision = body.get("state")?.takeIf { it.isJsonPrimitive }?.asString
        val request = approval.get("type").asString == "absence-period-request"
        val periodState = when (decision) {
            "approved" -> if (request) "approved" else "cancelled"
            "rejected" -> if (request) "rejected_request" else "rejected_cancellation"
            else -> return@route refused("state must be approved or rejected")
        }
        val reason = body.get("reason")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
        find("periods", approval.get("period").asString)!!.apply {
            addProperty("state", periodState)
            addProperty("approver", ex.userUuid)
            addProperty("feedback", reason)
        }
        approval.addProperty("state", decision)
        Reply.json(mapOf("id" to approval.get("id").asString, "state" to decision, "feedback" to (reason ?: "")))
    }

    // The planning calendar's general day info: Saturdays, Sundays and the seed's public holidays are no working days.
    route("GET", "/api/users/{uuid}/planning/calendar") { ex ->
        val start = LocalDate.parse(ex.query("start-date") ?: return@route Reply.error(400, "Bad request", "start-date is required"))
        val end = LocalDate.parse(ex.query("end-date") ?: return@route Reply.error(400, "Bad request", "end-date is required"))
        val days = generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.map { day ->
            mapOf("date" to day.toString(), "general" to mapOf(
                "working_day" to isWorkingDay(day), "public_holiday" to isHoliday(day), "on_call" to false))
        }.toList()
        Reply.json(mapOf("start_date" to start.toString(), "end_date" to end.toString(), "days" to days))
    }
}

private fun Backend.absences(): JsonObject = state.getAsJsonObject("absences")
private fun Backend.list(kind: String): List<JsonObject> = absences().getAsJsonArray(kind).map { it.asJsonObject }
private fun Backend.find(kind: String, id: String?): JsonObject? = list(kind).firstOrNull { it.get("id").asString == id }
private fun Backend.typeOf(right: JsonObject): JsonObject? = find("types", right.get("absence_type").asString)
private fun Backend.rights(ex: Exchange): List<JsonObject> = list("rights").filter { it.get("user").asString == ex.params["uuid"] }
private fun Backend.period(ex: Exchange): JsonObject? =
    list("periods").firstOrNull { it.get("id").asString == ex.params["pid"] && it.get("user").asString == ex.params["uuid"] }
private fun Backend.approval(ex: Exchange): JsonObject? = list("approvals").firstOrNull {
    it.get("id").asString == ex.params["aid"] && it.get("type").asString == ex.params["type"] && it.get("approver").asString == ex.params["uuid"]
}
private fun Backend.rightFor(period: JsonObject): JsonObject? = list("rights")
    .firstOrNull { it.get("user").asString == period.get("user").asString && it.get("absence_type").asString == period.get("absence_type").asString }

private fun Backend.nextId(): String {
    val next = absences().get("next_id")?.asInt ?: 1000
    absences().addProperty("next_id", next + 1)
    return next.toString()
}

private fun Backend.notFound(ex: Exchange) = Reply.error(404, "Not found", ex.path)
/** The refusal the app reads per request group (ErrorWrapper). */
private fun refused(message: String) = Reply.json(mapOf("data" to listOf(mapOf("message" to message))), 400)

/** Why a period can't be requested (no right, days already taken, balance too small), or null. */
private fun Backend.refusal(period: JsonObject, replacing: String? = null): String? {
    val right = rightFor(period) ?: return "You can't request this absence type"
    val type = typeOf(right)!!
    if (type.get("requestable")?.asBoolean == false) return "${type.get("name").asString} can't be requested"
    val start = date(period.get("start").asString)
    val end = date(period.get("end").asString)
    if (end.isBefore(start)) return "The end lies before the start"
    val shift = period.get("shift").asString
    val others = list("periods").filter {
        it.get("user").asString == period.get("user").asString && it.get("id").asString != replacing && it.get("state").asString in REQUESTED
    }
    val taken = others.firstOrNull { other ->
        !date(other.get("end").asString).isBefore(start) && !date(other.get("start").asString).isAfter(end) &&
            (shift == "ampm" || other.get("shift").asString == "ampm" || other.get("shift").asString == shift)
    }
    if (taken != null) return "You already have an absence on ${date(taken.get("start").asString).coerceAtLeast(start)}"
    if (type.get("balance_required").asBoolean) {
        val left = remaining(right, period.get("user").asString, replacing)
        if (amount(period, right.get("unit").asString) > left) return "Your balance for ${type.get("name").asString} is too small"
    }
    return null
}

/** What is left of a right: its amount (or its time accounts' still valid ones) minus the periods of its type that still stand. */
private fun Backend.remaining(right: JsonObject, uuid: String, except: String? = null): Double =
    (right.getAsJsonArray("time_accounts")?.filter { !expired(it.asJsonObject) }?.sumOf { it.asJsonObject.get("amount").asDouble }
        ?: right.get("amount").asDouble) - used(right, uuid, except)

private fun Backend.used(right: JsonObject, uuid: String, except: String? = null): Double = list("periods").filter {
    it.get("user").asString == uuid && it.get("absence_type").asString == right.get("absence_type").asString &&
        it.get("state").asString in REQUESTED && it.get("id").asString != except
}.sumOf { amount(it, right.get("unit").asString) }

private fun expired(account: JsonObject) = OffsetDateTime.parse(account.get("valid_till").asString).isBefore(OffsetDateTime.now())

/** The time accounts in the app's form; the days taken are counted against the valid accounts that expire first. */
private fun Backend.timeAccounts(right: JsonObject, uuid: String): List<Map<String, Any>> {
    var used = used(right, uuid)
    return right.getAsJsonArray("time_accounts")?.map { it.asJsonObject }.orEmpty().sortedBy { it.get("valid_till").asString }.map { account ->
        val amount = account.get("amount").asDouble
        val taken = if (expired(account)) 0.0 else minOf(used, amount).also { used -= it }
        mapOf("amount" to amount - taken, "amount_used" to taken, "unit" to right.get("unit").asString,
            "valid_from" to account.get("valid_from").asString, "valid_till" to account.get("valid_till").asString)
    }
}

/** A period's length in a right's unit: its working days, or its hours at 8 a day (partial periods count their own hours). */
private fun Backend.amount(period: JsonObject, unit: String): Double =
    if (unit == "hours") totalDays(period) * WORK_HOURS_IN_DAY + partialHours(period) else totalDays(period) + partialHours(period) / WORK_HOURS_IN_DAY

/** Working days covered: whole days for "ampm", half a day for "am"/"pm", none for "partial" (counted in hours). */
private fun Backend.totalDays(period: JsonObject): Double {
    val start = date(period.get("start").asString)
    val end = date(period.get("end").asString)
    val days = generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.count { isWorkingDay(it) }
    return when (period.get("shift").asString) {
        "ampm" -> days.toDouble()
        "am", "pm" -> days / 2.0
        else -> 0.0
    }
}

private fun partialHours(period: JsonObject): Double = if (period.get("shift").asString != "partial") 0.0
    else Duration.between(OffsetDateTime.parse(period.get("start").asString), OffsetDateTime.parse(period.get("end").asString)).toMinutes() / 60.0

private fun Backend.isHoliday(day: LocalDate) = absences().getAsJsonArray("public_holidays")?.any { it.asString == day.toString() } == true
private fun Backend.isWorkingDay(day: LocalDate) = day.dayOfWeek != DayOfWeek.SATURDAY && day.dayOfWeek != DayOfWeek.SUNDAY && !isHoliday(day)

private fun date(text: String): LocalDate = OffsetDateTime.parse(text).toLocalDate()
private fun format(time: OffsetDateTime): String = time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/** A link with the object it points to embedded beside it. */
private fun Backend.embedded(path: String, value: JsonElement): JsonObject =
    value.deepCopy().asJsonObject.apply { addProperty("href", path) }

private fun Backend.typeJson(type: JsonObject): JsonObject = JsonObject().apply {
    listOf("id", "name", "description", "position", "include_in_group_total", "show_balance", "ask_description",
        "allow_auto_select", "balance_required", "requestable").forEach { add(it, type.get(it) ?: JsonNull.INSTANCE) }
    val group = type.get("group").asString
    add("absence_type_group", embedded("/api/absences/absence-type-groups/$group", find("type_groups", group)!!))
}

private fun Backend.rightJson(right: JsonObject): JsonObject = JsonObject().apply {
    val type = typeOf(right)!!
    listOf("id", "ask_priority", "allow_full_day", "allow_half_day", "allow_hours", "allow_multiple_days", "is_approver_visible")
        .forEach { add(it, right.get(it)) }
    add("absence_type", embedded("/api/absences/absence-types/${type.get("id").asString}", typeJson(type)))
}

private fun Backend.userLink(uuid: String?): JsonElement =
    user(uuid)?.let { embedded("/api/users/$uuid", it) } ?: JsonNull.INSTANCE

private fun Backend.periodJson(period: JsonObject): JsonObject = JsonObject().apply {
    val uuid = period.get("user").asString
    listOf("id", "start", "end", "state", "shift", "priority", "feedback", "description").forEach { add(it, period.get(it) ?: JsonNull.INSTANCE) }
    val right = rightFor(period)
    addProperty("total_days", amount(period, "days"))
    addProperty("total_hours", amount(period, "hours"))
    val type = find("types", period.get("absence_type").asString)!!
    add("absence_type", embedded("/api/absences/absence-types/${type.get("id").asString}", typeJson(type)))
    add("absence_right", right?.let { embedded("/api/users/$uuid/absences/absence-type-groups/${type.get("group").asString}/absence-rights/${it.get("id").asString}", rightJson(it)) } ?: JsonNull.INSTANCE)
    add("user", userLink(uuid))
    add("approver", period.get("approver")?.takeIf { !it.isJsonNull }?.let { userLink(it.asString) } ?: JsonNull.INSTANCE)
}

private fun Backend.approvalJson(approval: JsonObject): JsonObject = JsonObject().apply {
    val period = find("periods", approval.get("period").asString)!!
    val group = find("types", period.get("absence_type").asString)!!.get("group").asString
    addProperty("id", approval.get("id").asString)
    addProperty("type", approval.get("type").asString)
    add("requester", userLink(period.get("user").asString))
    add("requested_at", approval.get("requested_at") ?: JsonNull.INSTANCE)
    addProperty("state", approval.get("state").asString)
    addProperty("completed", approval.get("state").asString != "requested")
    add("approver", userLink(approval.get("approver").asString))
    add("context", JsonObject().apply {
        add("start", period.get("start"))
        add("end", period.get("end"))
        add("absence_period", embedded("/api/users/${period.get("user").asString}/absences/absence-periods/${period.get("id").asString}", periodJson(period)))
        add("absence_type_group", embedded("/api/absences/absence-type-groups/$group", find("type_groups", group)!!))
    })
    addProperty("delegate", approval.get("delegate")?.asBoolean ?: false)
}
