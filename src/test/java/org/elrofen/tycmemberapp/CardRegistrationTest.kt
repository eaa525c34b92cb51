/*
 * Drives the card registration screen end to end. The app loads the registration page in a web
 * view, the test fetches that page through the backend, posts the form itself and hands the
 * redirect to the web view client, then checks the result panel. Cases cover a logged-in member
 * fetch, logged-out submissions returning to the no-card screen, and a failed fetch with its
 * retry.
 */
package org.elrofen.tycmemberapp

import android.view.View
import android.webkit.WebView
import java.net.URL
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The registration page in the web view; the stand-in serves it and redirects with the result. */
@RunWith(RobolectricTestRunner::class)
class CardRegistrationTest : AppTest() {
    private val page = "http://203.0.113.10:8080/register-membership"

    @Test
    fun loggedInRegistrationFetchesTheMember() {
        val activity = launch()
        logIn(activity, "6000444455556666", "654321").tap(R.id.buttonRegisterCard)
        submit(activity, "$page?cardNumber=6000444455556666", "6000444455556666")
        val screen = activity.topView()
        waitUntil { screen.findViewById<View>(R.id.registrationResult).visibility == View.VISIBLE }
        assertTrue(texts(screen).contains("Card registered"))
        screen.tap(R.id.resultButton)
        assertEquals("CardScreenFragment", top(activity).tag)
        assertTrue(texts(activity.topView()).contains("Ada Lovelace"))
    }

    @Test
    fun loggedOutRegistrationAndTheGoBackResults() {
        val activity = launch()
        activity.tap(R.id.bottom_bar_card)
        // Each pass starts on the no-card screen, so the first two numbers' results must have
        // closed the registration screen; the third, typed with spaces, ends on the registered
        // result.
        for (number in listOf("6000111122223333", "6000999999999999", "6000 4444 5555 6666")) {
            assertEquals("CardNoneScreenFragment", top(activity).tag)
            activity.topView().tap(R.id.registerCard)
            submit(activity, page, number)
        }
        assertEquals(View.VISIBLE, activity.topView().findViewById<View>(R.id.registrationResult).visibility)
        assertTrue(texts(activity.topView()).contains("Card registered"))
    }

    @Test
    fun failedMemberFetchShowsTheFailureAndItsRetryReloads() {
        val activity = launch()
        logIn(activity, "6000444455556666", "654321").tap(R.id.buttonRegisterCard)
        // the session ends at the backend (logged out elsewhere), so the member fetch fails
        post("http://203.0.113.10/api/auth/logout", "application/json",
            preferences().getString("authResponseModel", "")!!.replace("\"token\"", "\"accessToken\""))
        val url = "$page?cardNumber=6000444455556666"
        submit(activity, url, "6000444455556666")
        val screen = activity.topView()
        waitUntil { screen.findViewById<View>(R.id.registrationResult).visibility == View.VISIBLE }
        assertTrue(texts(screen).contains("Registration failed"))
        screen.tap(R.id.resultButton)
        val webView = screen.findViewById<WebView>(R.id.webView)
        // Retry loads the same URL again and swaps the result panel for the web view.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(webView.visibility, screen.findViewById<View>(R.id.registrationResult).visibility))
    }

    /** Checks the page the web view loads, sends its form as the page would, and has the web view follow the redirect. */
    private fun submit(activity: HomeActivity, url: String, cardNumber: String) {
        assertEquals("CardRegistrationFragment", top(activity).tag)
        val webView = activity.topView().findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(String(connect(url).inputStream.readBytes()).contains("Membership registration"))
        // Spaces become '+' and '@' becomes %40, as form URL encoding requires.
        val form = "cardNumber=${cardNumber.replace(' ', '+')}&firstName=Ada&lastName=Lovelace&email=ada%40example.com&phone=1&postalCode=2000"
        // Location may be relative, so it is resolved against the page; connect does not follow
        // redirects, so the header is read from the post's own answer.
        val redirect = URL(URL(page), post(page, "application/x-www-form-urlencoded", form).getHeaderField("Location")).toString()
        webView.loadUrl(redirect)
        // Robolectric's web view only records loadUrl, so the client's history callback is called
        // directly to report the redirect as a navigation would.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, redirect, false)
        idle()
    }

    private fun post(url: String, type: String, body: String) = connect(url).apply {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", type)
        outputStream.use { it.write(body.toByteArray()) }
        // Reading the response code sends the request and waits for the answer before the
        // connection is returned.
        responseCode
    }
}
