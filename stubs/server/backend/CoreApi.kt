/*
 * Stand-in of the app's backend, core endpoints (part of the backend stand-in for the start command
 * and the tests): public config, users, company configuration, the user's client config and builds,
 * each answer computed from Backend.state and the request.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun Backend.coreRoutes() {
    route("GET", "/api/public/config") {
        val settings = identity.settings
        Reply.json(mapOf("identity" to mapOf(
            "issuer_url" to identity.issuer,
            "client_ids" to mapOf("mobile" to identity.clientId),
            "scopes" to identity.scopes,
            "client_auth_method" to (settings.get("client_auth_method")?.asString ?: "none"),
            "include_refresh_token" to (settings.get("include_refresh_token")?.asBoolean ?: false)
        )))
    }

    route("GET", "/api/users/{uuid}") { ex ->
        user(ex.params["uuid"])?.let { Reply.json(it) } ?: Reply.error(404, "Not found", "No user ${ex.params["uuid"]}")
    }

    route("GET", "/api/configuration") { Reply.json(state.getAsJsonObject("configuration")) }

    route("GET", "/api/me") { ex ->
        val restricted = state.getAsJsonObject("restricted_modules")?.get(ex.userUuid) ?: JsonArray()
        Reply.json(JsonObject().apply { add("restricted_modules", restricted) })
    }

    // Older versions never get here: every /api call of theirs but builds/latest answers 410.
    route("GET", "/api/builds/check") { ex ->
        val version = ex.header("x-spencer-version") ?: return@route Reply.error(400, "Bad request", "x-spencer-version is missing")
        Reply.json(mapOf("version" to version, "minimum_version" to state.getAsJsonObject("builds").get("minimum_version").asString))
    }

    route("GET", "/api/builds/latest") { ex ->
        val builds = state.getAsJsonObject("builds")
        val platform = ex.header("x-spencer-os") ?: "android"
        val latest = builds.getAsJsonArray("latest").map { it.asJsonObject }.filter { it.get("platform").asString == platform }
            .maxWithOrNull { a, b -> Backend.compareVersions(a.get("version").asString, b.get("version").asString) }
            ?: return@route Reply.error(404, "Not found", "No build for $platform")
        val version = ex.header("x-spencer-version")
        // An update is forced on a build the backend no longer serves.
        val tooOld = version != null && Backend.compareVersions(version, builds.get("minimum_version").asString) < 0
        Reply.json(latest.deepCopy().apply { addProperty("force", get("force")?.asBoolean == true || tooOld) })
    }
}
