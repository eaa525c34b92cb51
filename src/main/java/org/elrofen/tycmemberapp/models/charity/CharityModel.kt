/*
 * Charity record Gson maps from JSON; bank data appears only as the numeric bankInfoId, not nested
 * here.
 */
package org.elrofen.tycmemberapp.models.charity

import com.google.gson.annotations.SerializedName

data class CharityModel(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("websiteUrl") val websiteUrl: String,
        @SerializedName("bankInfoId") val bankInfoId: Int
)
