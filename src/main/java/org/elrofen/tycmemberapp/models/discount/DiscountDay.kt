/*
 * Holds one day's discount values as 24 Int fields, which Gson fills from the JSON keys hour0
 * through hour23.
 */
package org.elrofen.tycmemberapp.models.discount

import com.google.gson.annotations.SerializedName

/**
 * The hours are separate fields rather than an array, so code that picks a value by hour number
 * must map that number to a field itself; for example, hour 14 reads hour14. Gson builds this
 * class without calling its constructor, so a missing hour key leaves that field at 0 instead of
 * failing.
 */
data class DiscountDay(
    @SerializedName("hour0")
    val hour0: Int,
    @SerializedName("hour1")
    val hour1: Int,
    @SerializedName("hour2")
    val hour2: Int,
    @SerializedName("hour3")
    val hour3: Int,
    @SerializedName("hour4")
    val hour4: Int,
    @SerializedName("hour5")
    val hour5: Int,
    @SerializedName("hour6")
    val hour6: Int,
    @SerializedName("hour7")
    val hour7: Int,
    @SerializedName("hour8")
    val hour8: Int,
    @SerializedName("hour9")
    val hour9: Int,
    @SerializedName("hour10")
    val hour10: Int,
    @SerializedName("hour11")
    val hour11: Int,
    @SerializedName("hour12")
    val hour12: Int,
    @SerializedName("hour13")
    val hour13: Int,
    @SerializedName("hour14")
    val hour14: Int,
    @SerializedName("hour15")
    val hour15: Int,
    @SerializedName("hour16")
    val hour16: Int,
    @SerializedName("hour17")
    val hour17: Int,
    @SerializedName("hour18")
    val hour18: Int,
    @SerializedName("hour19")
    val hour19: Int,
    @SerializedName("hour20")
    val hour20: Int,
    @SerializedName("hour21")
    val hour21: Int,
    @SerializedName("hour22")
    val hour22: Int,
    @SerializedName("hour23")
    val hour23: Int,
)
