/*
 * Stand-in of the app's backend, illness endpoints (part of the backend stand-in for the start command
 * and the tests): an illness period as the illness cards read it from the link their card feed
 * activity carries, computed from Backend.state ("illness.periods", seeded from
 * stubs/server/data/illness.json); a user reads only their own periods.
 */
package backend

internal fun Backend.illnessRoutes() {
    route("GET", "/api/illness/periods/{id}") { ex ->
        val period = state.getAsJsonObject("illness")?.getAsJsonArray("periods")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("id").asString == ex.params["id"] && it.get("user")?.asString == ex.userUuid }
            ?: return@route Reply.error(404, "Not found", ex.path)
        Reply.json(period.deepCopy().apply { remove("user") })
    }
}
