/*
 * Stand-in of the app's backend, core screens' endpoints (part of the backend stand-in for the start
 * command and the tests): the profile form, editing the user and the profile picture, each answer
 * computed from Backend.state and the request.
 */
package backend

import com.google.gson.JsonObject

internal fun Backend.screensRoutes() {
    // The form of the seed's profile_form, each field's default the user's current value.
    route("GET", "/api/users/{uuid}/profile-form") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user edits their profile")
        val form = state.getAsJsonObject("profile_form").deepCopy()
        form.getAsJsonObject("json_schema").getAsJsonObject("properties").entrySet().forEach { (name, field) ->
            user.get(name)?.takeIf { !it.isJsonNull }?.let { field.asJsonObject.add("default", it) }
        }
        Reply.json(form)
    }

    // Only the form's fields change; the answer is the whole user.
    route("PUT", "/api/users/{uuid}") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user edits their profile")
        val body = ex.json as? JsonObject ?: return@route Reply.error(400, "Bad request", "A JSON object is required")
        val fields = state.getAsJsonObject("profile_form").getAsJsonObject("json_schema").getAsJsonObject("properties").keySet()
        body.entrySet().filter { it.key in fields }.forEach { (name, value) -> user.add(name, value) }
        Reply.json(user)
    }

    // {"media": "data:image/jpeg;base64,..."}: kept by the user, who then links to it.
    route("POST", "/api/users/{uuid}/profile-picture") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user changes their picture")
        val media = (ex.json as? JsonObject)?.get("media")?.asString
        if (media == null || !media.startsWith("data:image/")) return@route Reply.error(400, "Bad request", "media must be an image data URI")
        pictures().addProperty(user.get("spencer_uuid").asString, media)
        user.add("profile_picture", href("/api/users/${ex.params["uuid"]}/profile-picture"))
        Reply.json(user)
    }

    route("DELETE", "/api/users/{uuid}/profile-picture") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user changes their picture")
        if (pictures().remove(user.get("spencer_uuid").asString) == null) return@route Reply.error(404, "Not found", "No profile picture")
        user.remove("profile_picture")
        Reply(204)
    }
}

private fun Backend.ownUser(ex: Exchange): JsonObject? = ex.user?.takeIf { ex.params["uuid"] == ex.userUuid }

/** The uploaded pictures (data URIs) by user uuid, in the state's "profile_pictures". */
private fun Backend.pictures(): JsonObject =
    state.getAsJsonObject("profile_pictures") ?: JsonObject().also { state.add("profile_pictures", it) }
