/*
 * Stand-in of the app's backend and of its OpenID provider, for the start command and the tests:
 * one small HTTPS server on this machine (loopback), its state in memory, seeded from a data file
 * (stubs/server/data.json) and readable and changeable by the host. Every answer is computed from
 * the state and the request. Core endpoints are in CoreApi.kt, the sign-in service in OpenId.kt;
 * later areas add their endpoints with route().
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** A request as a handler sees it; [user] is the signed-in user of the bearer token (null on public paths). */
class Exchange(
    val backend: Backend,
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val queryParams: Map<String, List<String>>,
    private val headers: Headers,
    /** The request's body as sent (a file's bytes stay as they are); [body] is its text. */
    val bytes: ByteArray,
    val user: JsonObject?
) {
    val body: String = bytes.toString(Charsets.UTF_8)
    /** The spencer_uuid of the signed-in user. */
    val userUuid: String? get() = user?.get("spencer_uuid")?.asString
    val json: JsonElement? by lazy { if (body.isBlank()) null else JsonParser.parseString(body) }
    val form: Map<String, String> by lazy { Backend.parseQuery(body).mapValues { it.value.first() } }

    fun query(name: String): String? = queryParams[name]?.firstOrNull()
    fun header(name: String): String? = headers.getFirst(name)
}

/** An answer: status, body and headers. JSON hrefs and "next" links written as "/path" go out absolute. */
class Reply(
    val status: Int,
    val body: String = "",
    val contentType: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val json: JsonElement? = null,
    val bytes: ByteArray? = null
) {
    companion object {
        fun json(value: Any?, status: Int = 200, headers: Map<String, String> = emptyMap()) =
            Reply(status, headers = headers, json = value as? JsonElement ?: Backend.gson.toJsonTree(value))

        fun text(text: String, status: Int = 200) = Reply(status, text, "text/plain; charset=utf-8")

        /** The error body the app reads (ApiErrorResponse). */
        fun error(status: Int, title: String, detail: String = title, headers: Map<String, String> = emptyMap()) =
            json(mapOf("_errors" to listOf(mapOf("title" to title, "detail" to detail))), status, headers)

        fun redirect(location: String) = Reply(302, headers = mapOf("Location" to location))
    }
}

class Backend(dataFile: File) {
    /** The data file's content, live: users, identity settings, configuration, builds... */
    val state: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject.also { state ->
        // each area's seed (stubs/server/data/*.json) joins the data file's: objects merge, lists add up
        dataFile.absoluteFile.parentFile.resolve("data").listFiles { f -> f.name.endsWith(".json") }?.sorted()
            ?.forEach { merge(state, JsonParser.parseString(it.readText()).asJsonObject) }
    }
    val identity = OpenId(this)
    /** Every request seen, as "METHOD /path?query" with its headers, for the host to check what the app sent. */
    val requests: MutableList<Pair<String, Headers>> = java.util.concurrent.CopyOnWriteArrayList()
    var baseUrl: String = ""
        private set

    private class Route(val method: String, val segments: List<String>, val handler: (Exchange) -> Reply)

    private val routes = mutableListOf<Route>()
    private var server: HttpsServer? = null
    private val sites = mutableListOf<HttpsServer>()
    private var executor: ExecutorService? = null

    init {
        coreRoutes()
        identity.routes()
        // each area's endpoints (one line per area)
        newsRoutes()
        screensRoutes()
        peopleRoutes()
        absenceRoutes()
        getstreamRoutes()
        getstreamReactionsRoutes()
        sitesRoutes()
        illnessRoutes()
        shiftRoutes()
        pushRoutes()
        featureCardsRoutes()
        measurementsRoutes()
        documentLibraryRoutes()
    }

    private fun merge(into: JsonObject, from: JsonObject) {
        for ((key, value) in from.entrySet()) {
            val old = into.get(key)
            when {
                old is JsonObject && value is JsonObject -> merge(old, value)
                old is com.google.gson.JsonArray && value is com.google.gson.JsonArray -> value.forEach { if (!old.contains(it)) old.add(it) }
                else -> into.add(key, value)
            }
        }
    }

    /**
     * Adds an endpoint; pathPattern segments like `{uuid}` are handed over in Exchange.params. A later
     * route for the same method and path wins, so areas and tests may replace one.
     */
    fun route(method: String, pathPattern: String, handler: (Exchange) -> Reply) = synchronized(this) {
        routes.add(0, Route(method.uppercase(), segments(pathPattern), handler))
    }

    fun start(port: Int = 0): Backend {
        // The JVM's providers as they stand (under Robolectric, Conscrypt first), like the clients'.
        val ssl = SSLContext.getInstance("TLS")
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, PASSWORD)
        ssl.init(keys.keyManagers, null, null)
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.httpsConfigurator = HttpsConfigurator(ssl)
        s.createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
        s.executor = executor
        s.start()
        server = s
        baseUrl = "https://localhost:${s.address.port}/"
        return this
    }

    /**
     * Also answers on this port for another site whose address a client can't be given (the JVM's hosts
     * file points its name here, each site on its own loopback address): its paths reach the routes
     * under "/<site>/...".
     */
    fun listen(port: Int, site: String): Backend {
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getByName(site), port), 0)
        s.httpsConfigurator = server!!.httpsConfigurator
        s.createContext("/") { handle(it, site) }
        s.executor = executor
        s.start()
        sites.add(s)
        return this
    }

    fun stop() {
        sites.forEach { it.stop(0) }
        sites.clear()
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Absolute URL of a path ("/api/users/x" or "api/users/x"); absolute URLs stay. */
    fun url(path: String): String = if (path.contains("://")) path else baseUrl + path.removePrefix("/")

    fun user(uuid: String?): JsonObject? =
        state.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it.get("spencer_uuid")?.asString == uuid }

    /** `{"href": path}`, the app's link to an object. */
    fun href(path: String) = JsonObject().apply { addProperty("href", path) }

    /**
     * One page of a list in the app's format: `{"data":[...], "_links":{"next": url}}`, page from the
     * query's `page` (1-based), next only while items remain.
     */
    fun page(exchange: Exchange, items: List<Any?>, pageSize: Int = 20): Reply {
        val page = exchange.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val links = JsonObject()
        if (page * pageSize < items.size) {
            val query = exchange.queryParams - "page" + ("page" to listOf((page + 1).toString()))
            links.addProperty("next", exchange.path + "?" + query.flatMap { (k, vs) -> vs.map { "${enc(k)}=${enc(it)}" } }.joinToString("&"))
        }
        val data = items.drop((page - 1) * pageSize).take(pageSize)
        return Reply.json(JsonObject().apply { add("data", gson.toJsonTree(data)); add("_links", links) })
    }

    private fun handle(http: HttpExchange, site: String? = null) {
        requests.add("${http.requestMethod} ${site?.let { "/$it" } ?: ""}${http.requestURI}" to http.requestHeaders)
        val reply = try {
            val body = http.requestBody.readBytes()
            synchronized(this) { dispatch(http, body, site) }
        } catch (e: Exception) {
            Reply.error(500, "Server error", e.toString())
        }
        val json = reply.json?.deepCopy()?.also { absolute(it) }
        val bytes = reply.bytes ?: (json?.toString() ?: reply.body).toByteArray()
        reply.headers.forEach { (k, v) -> http.responseHeaders.add(k, v) }
        (if (json != null) "application/json; charset=utf-8" else reply.contentType)?.let { http.responseHeaders.set("Content-Type", it) }
        val noBody = bytes.isEmpty() || http.requestMethod == "HEAD"
        http.sendResponseHeaders(reply.status, if (noBody) -1 else bytes.size.toLong())
        if (!noBody) http.responseBody.use { it.write(bytes) }
        http.close()
    }

    private fun dispatch(http: HttpExchange, body: ByteArray, site: String?): Reply {
        val path = (site?.let { "/$it" } ?: "") + http.requestURI.rawPath
        val headers = http.requestHeaders
        var user: JsonObject? = null
        if (site == null && path.startsWith("/api/")) {
            val version = headers.getFirst("x-spencer-version")
            val minimum = state.getAsJsonObject("builds").get("minimum_version").asString
            // The outdated screen still reads the latest build.
            if (version != null && !path.startsWith("/api/builds/latest") && compareVersions(version, minimum) < 0)
                return Reply.error(410, "Version outdated", "Version $version is older than $minimum")
            if (!path.startsWith("/api/public/")) {
                val token = headers.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
                val grant = identity.grantFor(token)
                    ?: return Reply.error(401, "Unauthorized", "A valid access token is required", mapOf("WWW-Authenticate" to
                        if (token.isNullOrEmpty()) "Bearer realm=\"api\"" else "Bearer realm=\"api\", error=\"invalid_token\""))
                user = user(grant.user) ?: return Reply.error(401, "Unauthorized", "Unknown user",
                    mapOf("WWW-Authenticate" to "Bearer realm=\"api\", error=\"invalid_token\""))
            }
        }
        val segments = segments(path)
        val matching = routes.filter { match(it.segments, segments) != null }
        val route = matching.firstOrNull { it.method == http.requestMethod }
            ?: return if (matching.isEmpty()) Reply.error(404, "Not found", path) else Reply.error(405, "Method not allowed", http.requestMethod)
        val query = parseQuery(http.requestURI.rawQuery ?: "")
        return route.handler(Exchange(this, http.requestMethod, path, match(route.segments, segments)!!, query, headers, body, user))
    }

    private fun absolute(json: JsonElement) {
        when {
            json.isJsonArray -> json.asJsonArray.forEach { absolute(it) }
            json.isJsonObject -> json.asJsonObject.entrySet().forEach { entry ->
                val value = entry.value
                if ((entry.key == "href" || entry.key == "next") && value.isJsonPrimitive && value.asString.startsWith("/"))
                    entry.setValue(JsonPrimitive(url(value.asString)))
                else absolute(value)
            }
        }
    }

    private fun match(pattern: List<String>, path: List<String>): Map<String, String>? {
        if (pattern.size != path.size) return null
        val params = mutableMapOf<String, String>()
        pattern.zip(path).forEach { (p, s) ->
            val value = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
            if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = value
            else if (p != value) return null
        }
        return params
    }

    internal val keyStore: KeyStore by lazy {
        KeyStore.getInstance("PKCS12").apply { File(home, "localhost.p12").inputStream().use { load(it, PASSWORD) } }
    }

    companion object {
        val gson = Gson()
        private val PASSWORD = "changeit".toCharArray()

        /** The folder of the certificates: stubs/server of the working directory, or system property backend.home. */
        val home: File get() = File(System.getProperty("backend.home") ?: "stubs/server").absoluteFile

        /**
         * Makes every HTTPS client of this JVM trust the stand-in's certificate (and only it). Call it
         * before the first HTTPS connection: the JVM keeps its default SSL context once made.
         */
        @JvmStatic
        fun trustThisMachine() {
            System.setProperty("javax.net.ssl.trustStore", File(home, "localhost-trust.p12").path)
            System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }

        /** Compares dotted versions by their numbers ("1.10.0" > "1.9"); a suffix after '-' is ignored. */
        fun compareVersions(a: String, b: String): Int {
            val x = Regex("\\d+").findAll(a.substringBefore('-')).map { it.value.toInt() }.toList()
            val y = Regex("\\d+").findAll(b.substringBefore('-')).map { it.value.toInt() }.toList()
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }

        fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

        fun parseQuery(query: String): Map<String, List<String>> = query.split("&").filter { it.isNotEmpty() }
            .map { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
            .groupBy({ URLDecoder.decode(it.first, "UTF-8") }, { it.second })

        private fun segments(path: String) = path.split("/").filter { it.isNotEmpty() }
    }
}
