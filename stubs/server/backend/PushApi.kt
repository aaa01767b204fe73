/*
 * Stand-in of the push services outside the app (part of the backend stand-in for the start command
 * and the tests): the backend's notification endpoints (topics, a user's subscriptions, the device
 * endpoints an app registers), and AWS Cognito (identity and short-lived credentials for the pool)
 * and AWS SNS (platform endpoints, one per push token) as their clients call them. The AWS clients'
 * hosts are fixed by their region, so the JVM's hosts file (stubs/server/hosts) points those names
 * at this machine, where Backend.listen serves them. State: `notifications` (topics, subscriptions,
 * endpoints per application) and `aws` (identities, credentials, SNS endpoints).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID

/**
 * Holds the backend's notification data and the Cognito and SNS data as JSON objects in
 * Backend.state, creating each object on first use. The SNS route accepts only access keys issued
 * by the Cognito route's GetCredentialsForIdentity, so a client must call GetId first, then
 * GetCredentialsForIdentity, and then sign its SNS calls with that key.
 */
const val SNS_SITE = "sns.eu-west-1.amazonaws.com"
const val COGNITO_SITE = "cognito-identity.eu-west-1.amazonaws.com"

internal fun Backend.pushRoutes() {
    fun obj(parent: JsonObject, key: String) = parent.getAsJsonObject(key) ?: JsonObject().also { parent.add(key, it) }
    fun notifications() = obj(state, "notifications")
    fun topics() = notifications().getAsJsonArray("topics") ?: JsonArray()
    fun aws() = obj(state, "aws")

    // --- the backend's notification endpoints ---

    route("GET", "/api/notifications/applications/{app}/topics") { ex -> page(ex, topics().toList()) }

    // Each topic with the user's choice, or the topic's default while the user made none.
    route("GET", "/api/notifications/users/{uuid}/applications/{app}/subscriptions") { ex ->
        if (ex.params["uuid"] != ex.userUuid) return@route Reply.error(403, "Forbidden", "Not your subscriptions")
        val chosen = obj(obj(notifications(), "subscriptions"), ex.userUuid!!)
        page(ex, topics().map { it.asJsonObject }.map { topic ->
            val name = topic.get("name").asString
            mapOf("name" to name, "is_subscribed" to (chosen.get(name)?.asBoolean ?: topic.get("default_subscribed")?.asBoolean ?: false))
        })
    }

    route("PUT", "/api/notifications/users/{uuid}/applications/{app}/subscriptions/{topic}") { ex ->
        if (ex.params["uuid"] != ex.userUuid) return@route Reply.error(403, "Forbidden", "Not your subscriptions")
        val topic = topics().map { it.asJsonObject }.firstOrNull { it.get("name").asString == ex.params["topic"] }
            ?: return@route Reply.error(404, "Not found", "No topic ${ex.params["topic"]}")
        if (topic.get("can_be_toggled")?.asBoolean != true) return@route Reply.error(400, "Bad request", "${ex.params["topic"]} can't be toggled")
        val subscribed = ex.json?.asJsonObject?.get("is_subscribed")?.asBoolean ?: return@route Reply.error(400, "Bad request", "is_subscribed is missing")
        obj(obj(notifications(), "subscriptions"), ex.userUuid!!).addProperty(ex.params["topic"], subscribed)
        Reply(204)
    }

    // A device endpoint, by its base64 ARN: `{arn, spencer_uuid, language}`.
    fun endpoints(app: String) = obj(obj(notifications(), "endpoints"), app)
    fun arnOf(ex: Exchange) = String(Base64.getDecoder().decode(ex.params["arn"]))
    route("GET", "/api/notifications/applications/{app}/endpoints/{arn}") { ex ->
        endpoints(ex.params["app"]!!).get(arnOf(ex))?.let { Reply.json(it) } ?: Reply.error(404, "Not found", "No endpoint ${arnOf(ex)}")
    }
    fun register(ex: Exchange, arn: String, status: Int): Reply {
        val body = ex.json?.asJsonObject ?: return Reply.error(400, "Bad request", "No body")
        if (body.get("arn")?.asString != arn || arn.isEmpty()) return Reply.error(400, "Bad request", "The body's arn is not $arn")
        if (body.get("spencer_uuid")?.asString != ex.userUuid) return Reply.error(403, "Forbidden", "Not your endpoint")
        endpoints(ex.params["app"]!!).add(arn, body)
        return Reply.json(body, status)
    }
    route("PUT", "/api/notifications/applications/{app}/endpoints/{arn}") { ex ->
        if (endpoints(ex.params["app"]!!).has(arnOf(ex))) register(ex, arnOf(ex), 200) else Reply.error(404, "Not found", "No endpoint ${arnOf(ex)}")
    }
    route("POST", "/api/notifications/applications/{app}/endpoints") { ex ->
        register(ex, ex.json?.asJsonObject?.get("arn")?.asString ?: "", 201)
    }

    // --- AWS Cognito (JSON protocol, the operation in X-Amz-Target) ---

    route("POST", "/$COGNITO_SITE/") { ex ->
        val body = ex.json?.asJsonObject ?: JsonObject()
        val identities = obj(aws(), "identities")
        when (ex.header("X-Amz-Target")?.substringAfter('.')) {
            "GetId" -> {
                // GetId accepts any IdentityPoolId and builds the identity from the text before
                // its colon. Cognito, unlike this stub, fails with ResourceNotFoundException for a
                // pool that does not exist.
                val pool = body.get("IdentityPoolId")?.asString ?: return@route awsJsonError("ValidationException", "IdentityPoolId is missing")
                val id = pool.substringBefore(':') + ":" + UUID.randomUUID()
                identities.addProperty(id, pool)
                Reply.json(mapOf("IdentityId" to id))
            }
            "GetCredentialsForIdentity" -> {
                val id = body.get("IdentityId")?.asString
                if (id == null || !identities.has(id)) return@route awsJsonError("ResourceNotFoundException", "Identity '$id' not found.")
                val key = "ASIA" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase()
                val expiration = System.currentTimeMillis() / 1000 + 3600
                obj(aws(), "credentials").add(key, JsonObject().apply { addProperty("identity", id); addProperty("expiration", expiration) })
                Reply.json(mapOf("IdentityId" to id, "Credentials" to mapOf("AccessKeyId" to key,
                    "SecretKey" to UUID.randomUUID().toString(), "SessionToken" to UUID.randomUUID().toString(), "Expiration" to expiration)))
            }
            else -> awsJsonError("UnknownOperationException", "${ex.header("X-Amz-Target")}")
        }
    }

    // --- AWS SNS (query protocol: form body, XML answers), signed with credentials Cognito issued ---

    route("POST", "/$SNS_SITE/") { ex ->
        val key = Regex("Credential=([^/]+)/").find(ex.header("Authorization") ?: "")?.groupValues?.get(1)
        val credentials = key?.let { obj(aws(), "credentials").getAsJsonObject(it) }
        // Only the access key named in the Authorization header and its expiry are checked, and
        // the signature itself is never verified. SNS, unlike this stub, rejects a request whose
        // Signature Version 4 signature does not match.
        if (credentials == null || credentials.get("expiration").asLong < System.currentTimeMillis() / 1000)
            return@route snsError(403, "InvalidClientTokenId", "The security token included in the request is invalid.")
        val form = ex.form
        val endpoints = obj(aws(), "endpoints")
        val action = form["Action"] ?: ""
        // Attributes.entry.N.key / .value
        val attributes = form.keys.filter { it.startsWith("Attributes.entry.") && it.endsWith(".key") }
            .associate { form[it]!! to (form[it.removeSuffix(".key") + ".value"] ?: "") }
        fun endpoint(): JsonObject? = form["EndpointArn"]?.let { endpoints.getAsJsonObject(it) }
        when (action) {
            "CreatePlatformEndpoint" -> {
                val application = form["PlatformApplicationArn"] ?: ""
                val token = form["Token"] ?: return@route snsError(400, "InvalidParameter", "Invalid parameter: Token")
                // Only GCM platform application ARNs pass, and the application need not exist.
                // SNS, unlike this stub, also accepts other platforms such as APNS and answers
                // NotFound for an application it does not have.
                if (!Regex("arn:aws:sns:[^:]+:\\d+:app/GCM/.+").matches(application))
                    return@route snsError(400, "InvalidParameter", "Invalid parameter: PlatformApplicationArn")
                val data = form["CustomUserData"] ?: ""
                // One endpoint per token and application: the same again gives its ARN, other data is refused
                val same = endpoints.entrySet().firstOrNull { (_, e) ->
                    e.asJsonObject.get("PlatformApplicationArn").asString == application && e.asJsonObject.get("Token").asString == token }
                if (same != null) {
                    if (same.value.asJsonObject.get("CustomUserData").asString != data) return@route snsError(400, "InvalidParameter",
                        "Invalid parameter: Token Reason: Endpoint ${same.key} already exists with the same Token, but different attributes.")
                    return@route snsXml(action, "<EndpointArn>${same.key}</EndpointArn>")
                }
                val arn = application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID()
                endpoints.add(arn, JsonObject().apply {
                    addProperty("PlatformApplicationArn", application); addProperty("Token", token)
                    addProperty("CustomUserData", data); addProperty("Enabled", "true")
                })
                snsXml(action, "<EndpointArn>$arn</EndpointArn>")
            }
            "GetEndpointAttributes" -> {
                val e = endpoint() ?: return@route snsError(404, "NotFound", "Endpoint does not exist")
                snsXml(action, "<Attributes>" + listOf("Enabled", "Token", "CustomUserData").joinToString("") {
                    "<entry><key>$it</key><value>${xml(e.get(it).asString)}</value></entry>" } + "</Attributes>")
            }
            "SetEndpointAttributes" -> {
                val e = endpoint() ?: return@route snsError(404, "NotFound", "Endpoint does not exist")
                attributes.forEach { (k, v) -> e.addProperty(k, v) }
                snsXml(action, null)
            }
            "DeleteEndpoint" -> {
                form["EndpointArn"]?.let { endpoints.remove(it) }
                snsXml(action, null)
            }
            else -> snsError(400, "InvalidAction", "The action $action is not valid for this web service.")
        }
    }
}

private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

private fun snsXml(action: String, result: String?): Reply {
    val ns = "http://sns.amazonaws.com/doc/2010-03-31/"
    val inner = result?.let { "<${action}Result>$it</${action}Result>" } ?: ""
    return Reply(200, "<${action}Response xmlns=\"$ns\">$inner<ResponseMetadata><RequestId>${UUID.randomUUID()}</RequestId></ResponseMetadata></${action}Response>", "text/xml")
}

private fun snsError(status: Int, code: String, message: String) = Reply(status,
    "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type><Code>$code</Code><Message>${xml(message)}</Message></Error><RequestId>${UUID.randomUUID()}</RequestId></ErrorResponse>",
    "text/xml")

private fun awsJsonError(type: String, message: String) =
    Reply.json(mapOf("__type" to type, "message" to message), 400, mapOf("x-amzn-ErrorType" to type))
