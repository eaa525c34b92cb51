/*
 * Gson fills this from the nested timeZone object of an HourPercentage entry.
 */
package org.elrofen.tycmemberapp.models.discount

import com.google.gson.annotations.SerializedName

data class TimeZone(
    @SerializedName("group") val group: String,
    @SerializedName("name") val name: String,
    @SerializedName("label") val label: String
)
