/*
 * Stand-in of the app's OpenID provider (a sign-in service), part of the backend stand-in for the
 * start command and the tests: discovery, authorization code flow with PKCE (signing in the data
 * file's identity.signed_in_user without a form), token endpoint (authorization_code and
 * refresh_token grants, RS256 id tokens carrying spencer_id), JWKS and end-session. Issued tokens
 * live in memory for their lifetimes (access_token_seconds, refresh_token_seconds), which the host's
 * passTime shortens; tests may expire or drop them through accessTokens / refreshTokens.
 */
package backend

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.Date

/** What a token stands for: a user signed in to a client in one session. */
class Grant(val user: String, val clientId: String, val scope: String, val sessionId: String, var expiresAt: Long)

class OpenId(private val backend: Backend) {
    private class Code(val grant: Grant, val redirectUri: String?, val nonce: String?, val challenge: String?, val method: String?)

    val accessTokens: MutableMap<String, Grant> = java.util.concurrent.ConcurrentHashMap()
    val refreshTokens: MutableMap<String, Grant> = java.util.concurrent.ConcurrentHashMap()
    private val codes = mutableMapOf<String, Code>()

    val settings: JsonObject get() = backend.state.getAsJsonObject("identity")
    val issuer: String get() = backend.baseUrl + "identity"
    val clientId: String get() = settings.get("client_id").asString
    val scopes: List<String> get() = settings.getAsJsonArray("scopes").map { it.asString }

    private val algorithm by lazy {
        Algorithm.RSA256(backend.keyStore.getCertificate(KEY).publicKey as RSAPublicKey,
            backend.keyStore.getKey(KEY, "changeit".toCharArray()) as RSAPrivateKey)
    }

    /** The grant of a valid, unexpired access token. */
    fun grantFor(accessToken: String?): Grant? =
        accessToken?.let { accessTokens[it] }?.takeIf { it.expiresAt > System.currentTimeMillis() }

    /** Time passes (the start command's `advance`): every issued code and token comes that much closer to its expiry. */
    fun passTime(ms: Long) {
        (accessTokens.values + refreshTokens.values + synchronized(codes) { codes.values.map { it.grant } }).forEach { it.expiresAt -= ms }
    }

    /** Ends a session: its access and refresh tokens stop working. */
    fun endSession(sessionId: String) {
        accessTokens.values.removeIf { it.sessionId == sessionId }
        refreshTokens.values.removeIf { it.sessionId == sessionId }
    }

    internal fun routes() {
        backend.route("GET", "/identity/.well-known/openid-configuration") {
            Reply.json(mapOf(
                "issuer" to issuer,
                "authorization_endpoint" to "$issuer/authorize",
                "token_endpoint" to "$issuer/token",
                "end_session_endpoint" to "$issuer/end-session",
                "jwks_uri" to "$issuer/jwks",
                "scopes_supported" to scopes,
                "response_types_supported" to listOf("code"),
                "grant_types_supported" to listOf("authorization_code", "refresh_token"),
                "subject_types_supported" to listOf("public"),
                "id_token_signing_alg_values_supported" to listOf("RS256"),
                "code_challenge_methods_supported" to listOf("S256", "plain"),
                "token_endpoint_auth_methods_supported" to listOf(if (usesSecret()) "client_secret_basic" else "none")
            ))
        }

        backend.route("GET", "/identity/jwks") {
            val key = backend.keyStore.getCertificate(KEY).publicKey as RSAPublicKey
            Reply.json(mapOf("keys" to listOf(mapOf("kty" to "RSA", "use" to "sig", "alg" to "RS256", "kid" to KEY,
                "n" to b64(key.modulus.toByteArray().dropWhile { it == 0.toByte() }.toByteArray()),
                "e" to b64(key.publicExponent.toByteArray())))))
        }

        // Extra parameters (login_hint, ui_locales, locale, magic-code, refresh_token) are accepted.
        backend.route("GET", "/identity/authorize") { ex ->
            val redirect = ex.query("redirect_uri") ?: return@route Reply.text("redirect_uri is missing", 400)
            // Any redirect_uri is accepted and sent back to as given, while an OpenID provider
            // requires it to match one of the URIs registered for the client exactly.
            if (ex.query("client_id") != clientId) return@route Reply.text("Unknown client ${ex.query("client_id")}", 400)
            fun back(vararg params: Pair<String, String?>) = Reply.redirect(redirect + (if ('?' in redirect) "&" else "?") +
                (params.toList() + ("state" to ex.query("state"))).filter { it.second != null }
                    .joinToString("&") { "${it.first}=${Backend.enc(it.second!!)}" })
            if (ex.query("response_type") != "code") return@route back("error" to "unsupported_response_type")
            val user = settings.get("signed_in_user")?.asString
            if (backend.user(user) == null) return@route back("error" to "access_denied", "error_description" to "No such user")
            val scope = (ex.query("scope") ?: "").split(" ").filter { it in scopes }.joinToString(" ")
            val code = token()
            synchronized(codes) {
                codes[code] = Code(Grant(user!!, clientId, scope, token(), System.currentTimeMillis() + 600_000),
                    redirect, ex.query("nonce"), ex.query("code_challenge"), ex.query("code_challenge_method"))
            }
            back("code" to code)
        }

        backend.route("POST", "/identity/token") { ex ->
            val client = client(ex) ?: return@route oauthError(401, "invalid_client", "Client authentication failed")
            when (ex.form["grant_type"]) {
                "authorization_code" -> {
                    val code = synchronized(codes) { codes.remove(ex.form["code"]) }
                    when {
                        code == null || code.grant.expiresAt < System.currentTimeMillis() -> oauthError(400, "invalid_grant", "Unknown or expired code")
                        code.grant.clientId != client -> oauthError(400, "invalid_grant", "Code issued to another client")
                        code.redirectUri != ex.form["redirect_uri"] -> oauthError(400, "invalid_grant", "redirect_uri differs")
                        code.challenge != null && code.challenge != challenge(ex.form["code_verifier"], code.method) ->
                            oauthError(400, "invalid_grant", "code_verifier does not match")
                        else -> issue(code.grant, code.nonce, null)
                    }
                }
                "refresh_token" -> {
                    val token = ex.form["refresh_token"]
                    val grant = token?.let { refreshTokens[it] }
                    if (grant == null || grant.clientId != client) oauthError(400, "invalid_grant", "Unknown or revoked refresh token")
                    else if (grant.expiresAt < System.currentTimeMillis()) oauthError(400, "invalid_grant", "Expired refresh token")
                    else issue(grant, null, token)
                }
                else -> oauthError(400, "unsupported_grant_type", "grant_type ${ex.form["grant_type"]}")
            }
        }

        backend.route("GET", "/identity/end-session") { ex ->
            val sessionId = try {
                // A missing or unverifiable id_token_hint gives 400 here, though OpenID's
                // RP-initiated logout makes the hint only recommended.
                JWT.decode(ex.query("id_token_hint")).also { algorithm.verify(it) }.getClaim("sid").asString()
            } catch (e: Exception) {
                return@route Reply.text("Invalid id_token_hint", 400)
            }
            endSession(sessionId)
            // post_logout_redirect_uri is followed as given, while OpenID's RP-initiated logout
            // requires it to have been registered for the client.
            val redirect = ex.query("post_logout_redirect_uri") ?: return@route Reply.text("Signed out")
            Reply.redirect(redirect + (ex.query("state")?.let { (if ('?' in redirect) "&" else "?") + "state=" + Backend.enc(it) } ?: ""))
        }
    }

    private fun usesSecret() = settings.get("client_auth_method")?.asString == "secret"

    /** The authenticated client id: Basic id:secret when the method is "secret", else the client_id parameter. */
    private fun client(ex: Exchange): String? {
        val basic = ex.header("Authorization")?.takeIf { it.startsWith("Basic ") }?.let {
            String(Base64.getDecoder().decode(it.removePrefix("Basic ").trim())).split(":", limit = 2)
                .map { part -> java.net.URLDecoder.decode(part, "UTF-8") }
        }
        val id = basic?.get(0) ?: ex.form["client_id"]
        if (id != clientId) return null
        if (usesSecret() && basic?.getOrNull(1) != settings.get("client_secret")?.asString) return null
        return id
    }

    private fun challenge(verifier: String?, method: String?): String? = when {
        verifier == null -> null
        method == "S256" -> b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        else -> verifier
    }

    private fun issue(grant: Grant, nonce: String?, refreshToken: String?): Reply {
        val now = System.currentTimeMillis()
        val seconds = settings.get("access_token_seconds")?.asLong ?: 3600
        val access = token()
        accessTokens[access] = Grant(grant.user, grant.clientId, grant.scope, grant.sessionId, now + seconds * 1000)
        val refresh = refreshToken ?: token().takeIf { "offline_access" in grant.scope.split(" ") }
        if (refreshToken == null) refresh?.let { refreshTokens[it] = Grant(grant.user, grant.clientId, grant.scope, grant.sessionId,
            now + (settings.get("refresh_token_seconds")?.asLong ?: 2_592_000) * 1000) }
        val user = backend.user(grant.user)
        val idToken = JWT.create().withKeyId(KEY).withIssuer(issuer).withSubject(grant.user).withAudience(grant.clientId)
            .withIssuedAt(Date(now)).withExpiresAt(Date(now + seconds * 1000)).withClaim("sid", grant.sessionId)
            .withClaim("spencer_id", grant.user)
            .apply {
                nonce?.let { withClaim("nonce", it) }
                if ("profile" in grant.scope.split(" ")) {
                    withClaim("given_name", user?.get("firstname")?.asString)
                    withClaim("family_name", user?.get("lastname")?.asString)
                }
            }
            .sign(algorithm)
        val body = mutableMapOf<String, Any>("access_token" to access, "token_type" to "Bearer", "expires_in" to seconds,
            "scope" to grant.scope, "id_token" to idToken)
        refresh?.let { body["refresh_token"] = it }
        return Reply.json(body, headers = mapOf("Cache-Control" to "no-store"))
    }

    private fun oauthError(status: Int, error: String, description: String) =
        Reply.json(mapOf("error" to error, "error_description" to description), status, mapOf("Cache-Control" to "no-store"))

    companion object {
        private const val KEY = "localhost"
        private val random = SecureRandom()

        private fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        fun token(): String = ByteArray(32).also { random.nextBytes(it) }.let { b64(it) }
    }
}
