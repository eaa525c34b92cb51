/*
 * Checks how the app's HTTP client handles the Authorization header. A member's call carries the
 * bearer token, while login keeps its own basic header. A 401 caused by an expired token gets one
 * refresh, which stores the new tokens and repeats the call. One test goes through the UI. The
 * other wraps createOkHttpClient with a recording network interceptor and issues calls by hand
 * against the stub backend.
 */
package org.elrofen.tycmemberapp

import android.view.View
import android.widget.TextView
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManager
import org.elrofen.tycmemberapp.modules.createOkHttpClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Member API calls carry the bearer token; a 401 for an expired token is answered by one refresh. */
@RunWith(RobolectricTestRunner::class)
class SignedInCallsTest : AppTest() {
    /**
     * Base URL for the calls made by hand in the second test.
     */
    private val api = "http://203.0.113.10/api"

    @Test
    fun expiredTokenIsRefreshedAndTheCallRepeated() {
        val activity = launch()
        pullDown(logIn(activity, "6000111122223333", "123456").findViewById(R.id.pullDismissLayout))
        // The stored auth response is read before expiry. After the profile loads, it has to
        // differ, which shows a refresh replaced the tokens.
        val before = preferences().getString("authResponseModel", "")
        backend.expireAccessTokens()
        activity.tap(R.id.profileButton)
        waitUntil { activity.findViewById<View>(R.id.pointsInfoSection).visibility == View.VISIBLE }
        assertEquals("122.89 points", activity.findViewById<TextView>(R.id.totalPoints).text.toString())
        assertNotEquals(before, preferences().getString("authResponseModel", ""))
    }

    @Test
    fun headerRuleAndOneRefreshOn401() {
        val dataManager = DataManager(SharedPreferencesManager(context))
        val seen = mutableListOf<String>()
        // A network interceptor runs after the app's own interceptors, so each recorded entry
        // shows the path and the Authorization headers actually sent, including the refresh
        // request and the repeated call.
        val client = createOkHttpClient(dataManager).newBuilder().addNetworkInterceptor { chain ->
            seen.add(chain.request().url().encodedPath() + " " + chain.request().headers("Authorization"))
            chain.proceed(chain.request())
        }.build()
        // Sends a GET, or a POST when a body is given. It returns only the status code and closes
        // the response.
        fun call(path: String, body: RequestBody? = null, auth: String? = null) = client.newCall(Request.Builder().url(api + path)
            .apply { if (body != null) post(body); if (auth != null) header("Authorization", auth) }.build()).execute().use { it.code() }
        // logged out: no header, and a 401 is not refreshed
        assertEquals(401, call("/members/self"))
        val basic = Credentials.basic("6000111122223333", "123456")
        val form = FormBody.Builder().add("Username", "6000111122223333").add("Password", "123456").build()
        client.newCall(Request.Builder().url("$api/auth/login").header("Authorization", basic).post(form).build()).execute()
            .body()!!.string().let { preferences().edit().putString("authResponseModel", it).putBoolean("isUserLogged", true).commit() }
        val (token, refresh) = dataManager.getToken() to dataManager.getRefreshToken()
        // logged in: login keeps only its own header, other calls carry the bearer token
        call("/auth/login", form, basic)
        assertEquals(200, call("/members/self"))
        // an expired token: one refresh with the refresh token, the new tokens stored, the call repeated
        backend.expireAccessTokens()
        // The first attempt gets a 401. The client then calls refresh with the refresh token as
        // bearer, stores the new pair and repeats the call, which gets 200.
        assertEquals(200, call("/cards/self"))
        val (newToken, newRefresh) = dataManager.getToken() to dataManager.getRefreshToken()
        assertNotEquals(refresh, newRefresh)
        // a refused refresh is not tried again
        call("/auth/logout", FormBody.Builder().build())
        assertEquals(401, call("/members/self"))
        assertEquals(newToken, dataManager.getToken())
        // The full recorded order. The first login entry comes from the manual login above, and
        // the second from the call with the basic header.
        assertEquals(listOf("/api/members/self []", "/api/auth/login [$basic]", "/api/auth/login [$basic]", "/api/members/self [Bearer $token]",
            "/api/cards/self [Bearer $token]", "/api/auth/refresh [Bearer $refresh]", "/api/cards/self [Bearer $newToken]",
            "/api/auth/logout [Bearer $newToken]", "/api/members/self [Bearer $newToken]", "/api/auth/refresh [Bearer $newRefresh]"),
            seen.dropLast(1))
        // Only the path of the final recorded request is checked, not its header.
        assertEquals("/api/members/self", seen.last().substringBefore(' '))
    }
}
