/*
 * Pairs a weekly Discount schedule with the HourPercentage parsed from the key now.
 */
package org.elrofen.tycmemberapp.models.discount

import com.google.gson.annotations.SerializedName

data class DiscountWithNowModel(
    @SerializedName("discount") val discount: Discount,
    @SerializedName("now") val now: HourPercentage,
)
