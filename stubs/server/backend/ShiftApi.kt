/*
 * Stand-in of the app's backend, shift endpoints (part of the backend stand-in for the start command
 * and the tests): a shift day as the shift cards read it from the link their card feed activity
 * carries, computed from Backend.state ("shifts.days", seeded from stubs/server/data/shiftnext.json);
 * a user reads only their own days.
 */
package backend

internal fun Backend.shiftRoutes() {
    route("GET", "/api/shifts/days/{id}") { ex ->
        val day = state.getAsJsonObject("shifts")?.getAsJsonArray("days")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("id").asString == ex.params["id"] && it.get("user")?.asString == ex.userUuid }
            ?: return@route Reply.error(404, "Not found", ex.path)
        Reply.json(day.deepCopy().apply { remove("user") })
    }
}
