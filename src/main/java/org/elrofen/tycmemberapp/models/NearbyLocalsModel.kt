/*
 * Holds one location's address, contact details and coordinates, read by Gson from the JSON keys
 * named in each @SerializedName annotation; NearbyMerchantModel nests one instance under its
 * "locals" key.
 */
package org.elrofen.tycmemberapp.models

import com.google.gson.annotations.SerializedName

data class NearbyLocalsModel (
    @SerializedName("street")
    val street : String,
    @SerializedName("post_code")
    val post_code : String,
    @SerializedName("city")
    val city : String,
    @SerializedName("phone")
    val phone : String,
    @SerializedName("mail")
    val mail : String,
    @SerializedName("url")
    val url : String,
    @SerializedName("lat")
    val lat : Double,
    @SerializedName("lng")
    val lng : Double
)
