/*
 * Stand-in of the app's backend, core screens' endpoints (part of the backend stand-in for the start
 * command and the tests): the profile form (the sites as the default site's choices), editing the user and the profile picture (kept and served), each answer
 * computed from Backend.state and the request.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

internal fun Backend.screensRoutes() {
    moduleSettingsRoutes()
    filesRoutes()
    // The form of the seed's profile_form, each field's default the user's current value.
    route("GET", "/api/users/{uuid}/profile-form") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user edits their profile")
        val form = state.getAsJsonObject("profile_form").deepCopy()
        val properties = form.getAsJsonObject("json_schema").getAsJsonObject("properties")
        properties.entrySet().filter { it.key != "default_site" }.forEach { (name, field) ->
            user.get(name)?.takeIf { !it.isJsonNull }?.let { field.asJsonObject.add("default", it) }
        }
        // the default site: one of the sites, by id; the user holds it as a link to the site
        properties.getAsJsonObject("default_site")?.let { field ->
            val sites = sites()
            field.add("enum", JsonArray().apply { sites.forEach { add(it.get("id")) } })
            field.add("enumNames", JsonArray().apply { sites.forEach { add(it.get("name")) } })
            user.get("default_site")?.takeIf { it.isJsonObject }?.let { field.addProperty("default", it.asJsonObject.get("href").asString.substringAfterLast('/')) }
        }
        Reply.json(form)
    }

    // Only the form's fields change; the answer is the whole user.
    route("PUT", "/api/users/{uuid}") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user edits their profile")
        val body = ex.json as? JsonObject ?: return@route Reply.error(400, "Bad request", "A JSON object is required")
        val fields = state.getAsJsonObject("profile_form").getAsJsonObject("json_schema").getAsJsonObject("properties").keySet()
        for ((name, value) in body.entrySet().filter { it.key in fields }) when {
            name != "default_site" -> user.add(name, value)
            value.isJsonNull -> user.remove(name)
            else -> user.add(name, href(sitePath(site(value.asString) ?: return@route Reply.error(400, "Bad request", "No site $value"))))
        }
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

    // The picture's bytes, decoded from the kept data URI, for any signed-in user.
    route("GET", "/api/users/{uuid}/profile-picture") { ex ->
        val media = pictures().get(ex.params["uuid"])?.asString ?: return@route Reply.error(404, "Not found", "No profile picture")
        Reply(200, contentType = media.substringAfter("data:").substringBefore(";"),
            bytes = java.util.Base64.getDecoder().decode(media.substringAfter("base64,")))
    }

    route("DELETE", "/api/users/{uuid}/profile-picture") { ex ->
        val user = ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user changes their picture")
        if (pictures().remove(user.get("spencer_uuid").asString) == null) return@route Reply.error(404, "Not found", "No profile picture")
        user.remove("profile_picture")
        Reply(204)
    }
}

/**
 * Stored files as a blob storage serves them by signed URL (no sign-in): a download, and an upload
 * as Azure's block blob client sends it (signed: "sig" in the query): the whole blob at once (Put
 * Blob), or blocks (comp=block) then the list that joins them (comp=blocklist). Kept in the state's
 * "files" by "<folder>/<name>" with their type and text (uploads: their bytes in base64); blocks
 * not yet joined in "file_blocks".
 */
internal fun Backend.filesRoutes() {
    route("GET", "/files/{folder}/{name}") { ex ->
        val file = files().getAsJsonObject("${ex.params["folder"]}/${ex.params["name"]}")
            ?: return@route Reply.error(404, "Not found", ex.path)
        Reply(200, file.get("text")?.asString ?: "", file.get("mime_type").asString,
            bytes = file.get("base64")?.asString?.let { Base64.getDecoder().decode(it) })
    }

    route("PUT", "/files/{folder}/{name}") { ex ->
        if (ex.query("sig").isNullOrEmpty()) return@route Reply.error(403, "Forbidden", "The URL carries no signature")
        val key = "${ex.params["folder"]}/${ex.params["name"]}"
        val blocks = state.getAsJsonObject("file_blocks") ?: JsonObject().also { state.add("file_blocks", it) }
        val pending = blocks.getAsJsonObject(key) ?: JsonObject().also { blocks.add(key, it) }
        val bytes = when (ex.query("comp")) {
            "block" -> {
                val id = ex.query("blockid") ?: return@route Reply.error(400, "Bad request", "blockid is missing")
                pending.addProperty(id, Base64.getEncoder().encodeToString(ex.bytes))
                return@route Reply(201, headers = storageHeaders(ex, ex.bytes))
            }
            // <BlockList><Latest>id</Latest>...</BlockList>: the blob is the named blocks in their order
            "blocklist" -> Regex("<(Latest|Uncommitted)>([^<]*)</").findAll(ex.body).map { it.groupValues[2] }.toList().let { ids ->
                if (ids.any { !pending.has(it) }) return@route Reply.error(400, "InvalidBlockList", "A listed block was never put")
                ids.fold(ByteArray(0)) { all, id -> all + Base64.getDecoder().decode(pending.get(id).asString) }
            }
            null -> if (ex.header("x-ms-blob-type") == "BlockBlob") ex.bytes
                else return@route Reply.error(400, "Bad request", "Only block blobs are stored")
            else -> return@route Reply.error(400, "Bad request", "Unknown comp ${ex.query("comp")}")
        }
        blocks.remove(key)
        storeFile(key, ex.header("x-ms-blob-content-type") ?: "application/octet-stream", bytes)
        val modified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))
        Reply(201, headers = storageHeaders(ex, ex.bytes) + mapOf("ETag" to "\"0x${md5(bytes).uppercase()}\"", "Last-Modified" to modified))
    }
}

/** What the storage service answers every write with: the request's id and version, the MD5 of the bytes received, encryption at rest. */
private fun storageHeaders(ex: Exchange, received: ByteArray) = mapOf(
    "x-ms-request-id" to UUID.randomUUID().toString(),
    "x-ms-version" to (ex.header("x-ms-version") ?: "2017-04-17"),
    "Content-MD5" to Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(received)),
    "x-ms-request-server-encrypted" to "true"
)

private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

private fun Backend.files(): JsonObject = state.getAsJsonObject("files") ?: JsonObject().also { state.add("files", it) }

/** Keeps an uploaded file's bytes under "<folder>/<name>" in the state's "files", where the download above serves them. */
internal fun Backend.storeFile(key: String, mimeType: String, bytes: ByteArray) = files().add(key, JsonObject().apply {
    addProperty("mime_type", mimeType)
    addProperty("base64", Base64.getEncoder().encodeToString(bytes))
})

/** The module settings of the "module_proximussettings" module: the user's automatic approval of requests. */
internal fun Backend.moduleSettingsRoutes() {
    route("GET", "/api/bespoke/proximus/sap/users/{uuid}/settings") { ex ->
        ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user reads their settings")
        Reply.json(sapSettings().get(ex.userUuid) ?: JsonObject().apply { addProperty("auto_approve", false) })
    }

    route("PUT", "/api/bespoke/proximus/sap/users/{uuid}/settings") { ex ->
        ownUser(ex) ?: return@route Reply.error(403, "Forbidden", "Only the user changes their settings")
        val approve = (ex.json as? JsonObject)?.get("auto_approve")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
            ?: return@route Reply.error(400, "Bad request", "auto_approve must be true or false")
        sapSettings().add(ex.userUuid, JsonObject().apply { add("auto_approve", approve) })
        Reply(204)
    }
}

private fun Backend.sapSettings(): JsonObject =
    state.getAsJsonObject("sap_settings") ?: JsonObject().also { state.add("sap_settings", it) }

private fun Backend.ownUser(ex: Exchange): JsonObject? = ex.user?.takeIf { ex.params["uuid"] == ex.userUuid }

/** The uploaded pictures (data URIs) by user uuid, in the state's "profile_pictures". */
private fun Backend.pictures(): JsonObject =
    state.getAsJsonObject("profile_pictures") ?: JsonObject().also { state.add("profile_pictures", it) }
