/*
 * Stand-in of the app's backend, document library endpoints (part of the backend stand-in for the
 * start command and the tests): the library's nodes (folders and files, found by the global search in
 * PeopleApi.kt) and the storage record of a file with its signed download URL, each answer computed from
 * Backend.state (seeded from stubs/server/data/documentlibrary.json) and the request.
 */
package backend

/** The library's folders and files. */
internal fun Backend.documentNodes() = state.getAsJsonArray("document_library")?.map { it.asJsonObject }.orEmpty()

internal fun Backend.documentLibraryRoutes() {
    // A stored file: its name and type, and where the blob storage serves it (ScreensApi.kt's /files/<folder>/<name>)
    route("GET", "/api/storage/files/{id}") { ex ->
        val file = state.getAsJsonArray("storage_files")?.map { it.asJsonObject }?.firstOrNull { it.get("id").asString == ex.params["id"] }
            ?: return@route Reply.error(404, "Not found", ex.path)
        val path = file.get("path").asString
        val stored = state.getAsJsonObject("files")?.getAsJsonObject(path) ?: return@route Reply.error(404, "Not found", path)
        Reply.json(mapOf(
            "id" to file.get("id").asString,
            "name" to file.get("name").asString,
            "extension" to path.substringAfterLast('.'),
            "mime_type" to stored.get("mime_type").asString,
            "file_size" to stored.get("text").asString.toByteArray().size,
            "signed_url" to url("/files/$path")
        ))
    }
}
