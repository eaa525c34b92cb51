/*
 * Pairs a refresh token and an access token under their JSON keys.
 */
package org.elrofen.tycmemberapp.models.card

import com.google.gson.annotations.SerializedName

data class LogoutModel(
        @SerializedName("refreshToken") val refreshToken: String,
        @SerializedName("accessToken") val accessToken: String
)
