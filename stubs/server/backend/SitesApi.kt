/*
 * Stand-in of the app's backend, sites endpoints (part of the backend stand-in for the start command
 * and the tests): the company's sites and their zones, each answer computed from Backend.state
 * ("sites", seeded from stubs/server/data/sites.json) and the request. The search (PeopleApi.kt)
 * answers the site model from these too.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun Backend.sites() = state.getAsJsonArray("sites")?.map { it.asJsonObject }.orEmpty()

internal fun Backend.site(id: String?) = sites().firstOrNull { it.get("id").asString == id }

internal fun sitePath(site: JsonObject) = "/api/sites/${site.get("id").asString}"

/** A site as the app reads it (SiteDetailApiResponse): its fields, no gallery, and its fallback image's link. */
internal fun siteJson(site: JsonObject) = site.deepCopy().apply {
    remove("zones")
    add("images", JsonArray())
    add("fallback_image", JsonObject().apply {
        addProperty("id", "fallback")
        addProperty("priority", 0)
        add("image", JsonObject().apply { addProperty("href", sitePath(site) + "/fallback-image") })
        add("caption", null)
    })
}

private fun zones(site: JsonObject) = site.getAsJsonArray("zones")?.map { it.asJsonObject }.orEmpty()

internal fun Backend.sitesRoutes() {
    route("GET", "/api/sites") { ex -> page(ex, sites().map { href(sitePath(it)) }) }

    route("GET", "/api/sites/{id}") { ex ->
        site(ex.params["id"])?.let { Reply.json(siteJson(it)) } ?: Reply.error(404, "Not found", ex.path)
    }

    route("GET", "/api/sites/{id}/zones") { ex ->
        val site = site(ex.params["id"]) ?: return@route Reply.error(404, "Not found", ex.path)
        page(ex, zones(site).map { href(sitePath(site) + "/zones/" + it.get("id").asString) })
    }

    route("GET", "/api/sites/{id}/zones/{zoneId}") { ex ->
        val site = site(ex.params["id"]) ?: return@route Reply.error(404, "Not found", ex.path)
        val zone = zones(site).firstOrNull { it.get("id").asString == ex.params["zoneId"] } ?: return@route Reply.error(404, "Not found", ex.path)
        Reply.json(JsonObject().apply { add("id", zone.get("id")); add("name", zone.get("name")); add("site", href(sitePath(site))) })
    }
}
