/*
 * Holds the token, grant type and refresh token that Gson reads from an authentication response.
 */
package org.elrofen.tycmemberapp.models.card

import com.google.gson.annotations.SerializedName

data class AuthResponseModel(
        @SerializedName("token") val token: String,
        @SerializedName("grantType") val grantType: String,
        @SerializedName("refreshToken") val refreshToken: String
)
