/*
 * Stand-in of the measurements token endpoint and of the event hub it points to (part of the backend
 * stand-in for the start command and the tests). The token call hands out a short-lived send token
 * whose namespace is this server, so the app posts its event batches here, where they are kept in
 * Backend.state ("measurements": the hub's name and token lifetime, seeded from
 * stubs/server/data/measurements.json; the tokens handed out and the events received).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI
import java.util.UUID

internal fun Backend.measurementsRoutes() {
    fun measurements() = state.getAsJsonObject("measurements") ?: JsonObject().also { state.add("measurements", it) }
    fun list(key: String) = measurements().getAsJsonArray(key) ?: JsonArray().also { measurements().add(key, it) }
    fun hubName() = measurements().get("event_hub_name")?.asString ?: "measurements"

    // A send token for the hub, valid for the configured lifetime (seconds), on this server's address.
    route("GET", "/api/measurements/token") { ex ->
        val lifetime = measurements().get("token_lifetime")?.asLong ?: 3600L
        val expiresAt = System.currentTimeMillis() / 1000 + lifetime
        val address = URI(baseUrl)
        val namespace = "${address.host}:${address.port}"
        val token = "SharedAccessSignature sr=${Backend.enc("https://$namespace/${hubName()}")}&sig=${UUID.randomUUID()}&se=$expiresAt&skn=send"
        list("tokens").add(JsonObject().apply {
            addProperty("token", token)
            addProperty("expires_at", expiresAt)
            addProperty("user", ex.userUuid)
        })
        Reply.json(mapOf("token" to token, "expires_at" to expiresAt, "expires_in" to lifetime,
            "namespace" to namespace, "event_hub_name" to hubName()))
    }

    // The hub takes a batch (`[{"Body": "<event json>"}]`) under a token it handed out that has not expired.
    route("POST", "/${hubName()}/messages") { ex ->
        val now = System.currentTimeMillis() / 1000
        list("tokens").map { it.asJsonObject }
            .firstOrNull { it.get("token").asString == ex.header("Authorization") && it.get("expires_at").asLong > now }
            ?: return@route Reply.error(401, "Unauthorized", "No valid send token")
        if (ex.header("Content-Type")?.startsWith("application/vnd.microsoft.servicebus.json") != true)
            return@route Reply.error(415, "Unsupported media type", "A batch is application/vnd.microsoft.servicebus.json")
        val batch = ex.json?.takeIf { it.isJsonArray }?.asJsonArray ?: return@route Reply.error(400, "Bad request", "A batch is a list")
        batch.forEach { list("events").add(JsonParser.parseString(it.asJsonObject.get("Body").asString)) }
        Reply(201)
    }
}
