// Stand-in for the app's two servers: the merchants site (base URL, "?action=…" calls and /todos/{id})
// and the member API at http://203.0.113.10/api/... with its registration page on port 8080.
// It serves data.json from this package's resources, keeps its changes in memory, and answers by path.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Each request runs on a daemon pool thread but is routed under the instance lock, which
 * expireAccessTokens also takes, so sessions, members and card changes are changed one request at
 * a time; an exception becomes a 500 carrying its text. Login adds a Session with random access
 * and refresh tokens, refresh replaces both, and logout drops each session matching a sent token.
 * Other /api/ paths, apart from discounts, need a live access token and act on its session's card.
 * The private constructor needs the bound server, whose port fills {base}, so instances come only
 * from start().
 */
class StubBackend private constructor(private val server: HttpServer) {

    private class Card(val id: Int, var memberId: Int?, var charityId: Int, val number: String, val issuerId: Int,
                       val pin: String, val universalPoints: Double)
    private class Member(val id: Int, val firstName: String, val lastName: String, val email: String,
                         val phone: String, val postalCode: String)
    private class Charity(val id: Int, val name: String, val websiteUrl: String, val bankInfoId: Int)
    private class Wallet(val id: Int, val merchantId: Int, val cardId: Int, val points: Double)
    private class Session(val cardId: Int, var access: String?, var refresh: String)

    val port: Int = server.address.port
    val baseUrl: String = "http://127.0.0.1:$port/api/"

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "stub-backend").apply { isDaemon = true } }

    // Image and link URLs in the data carry "{base}", replaced here by this server's address
    private val root: JsonObject = gson.fromJson(StubBackend::class.java.getResourceAsStream("/stubs/backend/data.json")!!
            .reader().readText().replace("{base}", "http://127.0.0.1:$port"), JsonObject::class.java)
    private val merchants = root["merchants"].asJsonArray.map { it.asJsonObject }
    private val cards = gson.fromJson(root["cards"], Array<Card>::class.java).toList()
    private val members = gson.fromJson(root["members"], Array<Member>::class.java).toMutableList()
    private val charities = gson.fromJson(root["charities"], Array<Charity>::class.java).toList()
    private val wallets = gson.fromJson(root["wallets"], Array<Wallet>::class.java).toList()
    private val sessions = mutableListOf<Session>()
    private val days = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")

    init {
        server.createContext("/") { handle(it) }
        server.executor = executor
        server.start()
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Makes every current access token invalid; refresh tokens keep working. */
    @Synchronized
    fun expireAccessTokens() {
        sessions.forEach { it.access = null }
    }

    private fun handle(ex: HttpExchange) {
        try {
            synchronized(this) { route(ex, ex.requestURI.path, params(ex.requestURI.rawQuery)) }
        } catch (e: Exception) {
            reply(ex, 500, mapOf("error" to e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, path: String, q: Map<String, String>) {
        when {
            path.removeSuffix("/") == "/api" && q["action"] != null -> site(ex, q)
            path.startsWith("/todos/") -> root["users"].asJsonArray.firstOrNull { it.asJsonObject["id"].asString == path.substringAfterLast('/') }
                    ?.let { reply(ex, 200, it) } ?: reply(ex, 404, mapOf("error" to "no such user"))
            path.startsWith("/images/") && path.endsWith(".png") -> reply(ex, 200, png(path.hashCode()), "image/png")
            path == "/register-membership" && ex.requestMethod == "POST" -> register(ex)
            path == "/register-membership" -> reply(ex, 200, form(q["cardNumber"].orEmpty()), "text/html; charset=utf-8")
            path == "/register-membership/result" ->
                reply(ex, 200, "<html><body><p>Registration: ${esc(q["status"].orEmpty())}</p></body></html>", "text/html; charset=utf-8")
            path == "/api/auth/login" -> login(ex)
            path == "/api/auth/refresh" -> sessions.firstOrNull { it.refresh == bearer(ex) }
                    ?.let { reply(ex, 200, tokens(it, "refresh_token")) } ?: reply(ex, 401, mapOf("error" to "invalid refresh token"))
            path == "/api/auth/logout" -> logout(ex)
            // A merchant's discount schedule is open to visitors, as the merchants site is
            path.startsWith("/api/discounts/") -> discount(ex, path.substringAfterLast('/'), q["timeZone"])
            path.startsWith("/api/") -> {
                val session = sessions.firstOrNull { it.access != null && it.access == bearer(ex) }
                if (session == null) reply(ex, 401, mapOf("error" to "unauthorized"))
                else memberApi(ex, path, q, cards.first { it.id == session.cardId })
            }
            else -> reply(ex, 404, mapOf("error" to "not found"))
        }
    }

    private fun site(ex: HttpExchange, q: Map<String, String>) {
        val query = q["query"].orEmpty()
        when (q["action"]) {
            "get_merchants" -> reply(ex, 200, merchants)
            "get_best_deals" -> reply(ex, 200, merchants.filter { it["discount"].asString.isNotEmpty() })
            "get_new_merchants" -> reply(ex, 200, merchants.takeLast(4).reversed())
            "get_nearby" -> reply(ex, 200, nearby(q["lat"]!!.toDouble(), q["lng"]!!.toDouble()))
            "search" -> reply(ex, 200, merchants.filter {
                it["title"].asString.contains(query, true) || it["content"].asString.contains(query, true)
            })
            "get_categories" -> reply(ex, 200, root["categories"])
            "get_regions" -> reply(ex, 200, root["regions"])
            else -> reply(ex, 404, mapOf("error" to "unknown action"))
        }
    }

    /** Each merchant with its first local as one object, numeric coordinates and the distance in km (two decimals), nearest first. */
    private fun nearby(lat: Double, lng: Double) = merchants.filter { it["locals"].asJsonArray.size() > 0 }.map { merchant ->
        val local = merchant["locals"].asJsonArray[0].asJsonObject.deepCopy()
        val mLat = local["lat"].asString.toDouble()
        val mLng = local["lng"].asString.toDouble()
        local.addProperty("lat", mLat)
        local.addProperty("lng", mLng)
        merchant.deepCopy().apply {
            add("locals", local)
            addProperty("distance", Math.round(haversine(lat, lng, mLat, mLng) * 100) / 100.0)
        }
    }.sortedBy { it["distance"].asDouble }

    private fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    private fun login(ex: HttpExchange) {
        val form = params(body(ex))
        var user = form["Username"]
        var pin = form["Password"]
        val auth = ex.requestHeaders.getFirst("Authorization").orEmpty()
        if ((user == null || pin == null) && auth.startsWith("Basic ")) {
            val pair = String(Base64.getDecoder().decode(auth.substring(6).trim()))
            user = pair.substringBefore(':')
            pin = pair.substringAfter(':', "")
        }
        val card = cards.firstOrNull { it.number == user?.replace(" ", "") && it.pin == pin }
        if (card == null) reply(ex, 401, mapOf("error" to "wrong card number or PIN"))
        else reply(ex, 200, tokens(Session(card.id, null, "").also { sessions.add(it) }, "password"))
    }

    /** Gives the session new access and refresh tokens; the old ones stop working. */
    private fun tokens(session: Session, grant: String): Map<String, String> {
        session.access = UUID.randomUUID().toString()
        session.refresh = UUID.randomUUID().toString()
        return mapOf("token" to session.access!!, "grantType" to grant, "refreshToken" to session.refresh)
    }

    private fun logout(ex: HttpExchange) {
        val sent = gson.fromJson(body(ex).ifEmpty { "{}" }, JsonObject::class.java)
        val tokens = listOfNotNull(bearer(ex), sent["accessToken"]?.asString, sent["refreshToken"]?.asString)
        sessions.removeAll { it.access in tokens || it.refresh in tokens }
        reply(ex, 200, null)
    }

    private fun memberApi(ex: HttpExchange, path: String, q: Map<String, String>, card: Card) {
        val member = members.firstOrNull { it.id == card.memberId }
        val page = q["page"]?.toIntOrNull() ?: 0
        when {
            path == "/api/members/self" && ex.requestMethod == "PUT" -> {
                val charityId = gson.fromJson(body(ex), JsonObject::class.java)["charityId"].asInt
                if (charities.none { it.id == charityId }) reply(ex, 404, mapOf("error" to "no such charity"))
                else {
                    card.charityId = charityId
                    if (member == null) reply(ex, 404, mapOf("error" to "card has no member")) else reply(ex, 200, member)
                }
            }
            path == "/api/members/self" -> if (member == null) reply(ex, 404, mapOf("error" to "card has no member")) else reply(ex, 200, member)
            path == "/api/cards/self" -> reply(ex, 200, gson.toJsonTree(card).asJsonObject.apply {
                remove("pin")
                remove("universalPoints")
            })
            path == "/api/cards/balance" -> {
                val entries = wallets.filter { it.cardId == card.id }
                reply(ex, 200, mapOf("universalPoints" to card.universalPoints,
                        "pointsSum" to entries.sumOf { it.points } + card.universalPoints,
                        "pageResult" to page(entries, page, 5, "totalElement")))
            }
            path == "/api/charities" -> {
                val name = q["name"].orEmpty()
                val found = charities.filter { it.name.contains(name, true) }
                reply(ex, 200, page(found, page, 10, "totalElements") + ("totalPages" to (found.size + 9) / 10))
            }
            path.startsWith("/api/charities/") -> charities.firstOrNull { it.id.toString() == path.substringAfterLast('/') }
                    ?.let { reply(ex, 200, it) } ?: reply(ex, 404, mapOf("error" to "no such charity"))
            else -> reply(ex, 404, mapOf("error" to "not found"))
        }
    }

    private fun page(all: List<Any>, page: Int, size: Int, totalKey: String): Map<String, Any> {
        val content = all.drop(page * size).take(size)
        return mapOf("count" to content.size, totalKey to all.size, "page" to page, "pageSize" to size,
                "firstPage" to (page == 0), "lastPage" to ((page + 1) * size >= all.size), "content" to content)
    }

    /** The week from the merchant's base percentage and its ranges [firstDay, lastDay, fromHour, toHour), Monday = 0. */
    private fun discount(ex: HttpExchange, id: String, timeZone: String?) {
        val rules = root["discounts"].asJsonObject[id]?.asJsonObject ?: return reply(ex, 404, mapOf("error" to "no discount"))
        val week = Array(7) { IntArray(24) { rules["base"].asInt } }
        rules["ranges"].asJsonArray.map { r -> r.asJsonArray.map { it.asInt } }.forEach { r ->
            for (day in r[0]..r[1]) for (hour in r[2] until r[3]) week[day][hour] = r[4]
        }
        val zone = try { ZoneId.of(timeZone) } catch (e: Exception) { ZoneId.of("UTC") }
        val now = ZonedDateTime.now(zone)
        val day = now.dayOfWeek.value - 1
        val discount = linkedMapOf<String, Any>("merchantId" to id.toInt())
        days.forEachIndexed { i, name -> discount[name] = (0..23).associate { "hour$it" to week[i][it] } }
        reply(ex, 200, mapOf("discount" to discount, "now" to mapOf("weekDay" to days[day], "hour" to now.hour,
                "hourKey" to "hour${now.hour}", "time" to "%02d:%02d".format(now.hour, now.minute),
                "timeZone" to mapOf("group" to zone.id.substringBefore('/'), "name" to zone.id,
                        "label" to "${zone.id} (UTC${now.offset.id.replace("Z", "+00:00")})"),
                "discount" to week[day][now.hour])))
    }

    private fun form(cardNumber: String) = """<html><body><h1>Membership registration</h1>
        |<form method="post" action="/register-membership">
        |<p>Card number <input name="cardNumber" value="${esc(cardNumber)}"></p>
        |<p>First name <input name="firstName"></p><p>Last name <input name="lastName"></p>
        |<p>Email <input name="email"></p><p>Phone <input name="phone"></p><p>Postal code <input name="postalCode"></p>
        |<p><button type="submit">Register</button></p></form></body></html>""".trimMargin()

    /** Registers a member for the card and redirects with the outcome in the query, as the app's registration screen reads it. */
    private fun register(ex: HttpExchange) {
        val f = params(body(ex))
        val card = cards.firstOrNull { it.number == f["cardNumber"].orEmpty().replace(" ", "") }
        val status = when {
            card == null -> "cardNumberErrorGoBack"
            card.memberId != null -> "cardAlreadyExistsOK"
            else -> {
                val member = Member((members.maxOfOrNull { it.id } ?: 0) + 1, f["firstName"].orEmpty(), f["lastName"].orEmpty(),
                        f["email"].orEmpty(), f["phone"].orEmpty(), f["postalCode"].orEmpty())
                members.add(member)
                card.memberId = member.id
                "onSuccess"
            }
        }
        ex.responseHeaders.add("Location", "/register-membership/result?status=$status")
        ex.sendResponseHeaders(302, -1)
    }

    /** A solid-colour PNG, the colour taken from the seed. */
    private fun png(seed: Int, width: Int = 96, height: Int = 64): ByteArray {
        val pixels = ByteArrayOutputStream()
        val rgb = byteArrayOf((seed shr 16 or 0x40).toByte(), (seed shr 8 or 0x40).toByte(), (seed or 0x40).toByte())
        repeat(height) { pixels.write(0); repeat(width) { pixels.write(rgb) } }
        val deflated = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(pixels.toByteArray()) } }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, content: ByteArray) {
            val typed = type.toByteArray() + content
            data.writeInt(content.size)
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", deflated.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun reply(ex: HttpExchange, code: Int, content: Any?, type: String = "application/json; charset=utf-8") {
        val bytes = when (content) {
            null -> ByteArray(0)
            is ByteArray -> content
            is String -> content.toByteArray()
            else -> gson.toJson(content).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun body(ex: HttpExchange) = ex.requestBody.reader().readText()

    private fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        /** Starts on a free loopback port with a fresh copy of the data. */
        fun start(): StubBackend = StubBackend(HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0))

        /** start(), and points the app at it: the merchants site by api.baseUrl, the member API by the JVM's HTTP proxy. */
        fun startForApp(): StubBackend = start().also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port.toString())
            System.setProperty("api.baseUrl", it.baseUrl)
        }
    }
}
