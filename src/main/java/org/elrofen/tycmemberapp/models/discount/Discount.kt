/*
 * Holds one merchant's weekly discount schedule as Gson reads it from JSON, with one DiscountDay
 * per weekday.
 */
package org.elrofen.tycmemberapp.models.discount

import com.google.gson.annotations.SerializedName

/**
 * Gson binds each property by its SerializedName key, so declaring sunday before saturday has no
 * effect on parsing.
 */
data class Discount(
    @SerializedName("merchantId")
    val merchantId: Int,
    @SerializedName("monday")
    val monday: DiscountDay,
    @SerializedName("tuesday")
    val tuesday: DiscountDay,
    @SerializedName("wednesday")
    val wednesday: DiscountDay,
    @SerializedName("thursday")
    val thursday: DiscountDay,
    @SerializedName("friday")
    val friday: DiscountDay,
    @SerializedName("sunday")
    val sunday: DiscountDay,
    @SerializedName("saturday")
    val saturday: DiscountDay,
)
