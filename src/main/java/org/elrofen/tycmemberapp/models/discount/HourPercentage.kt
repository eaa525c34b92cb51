/*
 * Gson maps one JSON discount entry for a weekday hour into this read-only class.
 */
package org.elrofen.tycmemberapp.models.discount

import com.google.gson.annotations.SerializedName

/**
 * The timeZone key is parsed as a nested TimeZone object.
 */
data class HourPercentage(
    @SerializedName("weekDay") val weekDay: String,
    @SerializedName("hour") val hour: Int,
    @SerializedName("hourKey") val hourKey: String,
    @SerializedName("time") val time: String,
    @SerializedName("timeZone") val timeZone: TimeZone,
    @SerializedName("discount") val discount: Int
)
