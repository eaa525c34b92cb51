/*
 * Adds the stored bearer token to requests while a user is logged in, except on the login and
 * refresh URLs. On a qualifying 401 it makes one refresh call through the same chain, using the
 * refresh token as bearer, and stores a successful parsed result through DataManager. It then
 * repeats the original call with whatever token getToken returns.
 */
package org.elrofen.tycmemberapp.modules

import com.google.gson.GsonBuilder
import com.wajahatkarim3.easyvalidation.core.view_ktx.contains

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.models.card.AuthResponseModel

class AuthInterceptor(private val dataManager: DataManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()

        // Being logged out only skips the header here, and the 401 check below still runs.
        if (dataManager.isUserLogged()) {
            // These are exact string matches, so a query string or a different host means the
            // header is still added.
            if (request.url().toString() != "http://203.0.113.10/api/auth/login") {
                if (request.url().toString() != "http://203.0.113.10/api/auth/refresh") {
                    request = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer ${dataManager.getToken()}")
                            .build()
                }
            }
        }

        var response = chain.proceed(request)

        if (isTokenToRefresh(response, request)) {
            // The first response is closed before another call is made on the chain, which
            // releases its connection.
            response.close()
            val refreshRequestBuilder = Request.Builder()
            refreshRequestBuilder.url("http://203.0.113.10/api/auth/refresh")
            refreshRequestBuilder.method("POST", RequestBody.create(null, ByteArray(0)))
            refreshRequestBuilder.addHeader("Authorization", "Bearer ${dataManager.getRefreshToken()}")

            val refreshResponse = chain.proceed(refreshRequestBuilder.build())
            // An empty string parses to a null model, which the check below treats as a failed
            // refresh.
            val newAccessTokenResponseBody = refreshResponse.body()?.string() ?: ""

            val tokenResponse = GsonBuilder().create().fromJson(newAccessTokenResponseBody, AuthResponseModel::class.java)

            // A refused or empty refresh keeps the stored session; the call is repeated and fails.
            if (refreshResponse.isSuccessful && tokenResponse != null) dataManager.putAuthResponseModelToCache(tokenResponse)

            // The retry starts from the original request rather than `request`, so only one
            // Authorization header is sent.
            val newRequest = chain.request()
                    .newBuilder()
                    .addHeader("Authorization", "Bearer ${dataManager.getToken()}")
                    .build()

            // The retried response is returned as is, and a second 401 does not trigger another
            // refresh.
            response = chain.proceed(newRequest)
        }

        return response
    }

    // A 401 from the API (other than the refresh call itself) is retried once with a refreshed token
    private fun isTokenToRefresh(response: Response, request: Request) =
            request.url().toString() != "http://203.0.113.10/api/auth/refresh" && !response.isSuccessful && response.code() == 401 && request.url().toString().contains("http://203.0.113.10/api") && dataManager.getRefreshToken().isNotEmpty()
}
