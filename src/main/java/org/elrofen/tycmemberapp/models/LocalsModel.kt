/*
 * Gson-mapped address and contact entry for one merchant location; lat and lng arrive as strings,
 * so callers must parse them before using them as numbers.
 */
package org.elrofen.tycmemberapp.models

import com.google.gson.annotations.SerializedName

data class LocalsModel(
    @SerializedName("street")
    val street: String,
    @SerializedName("post_code")
    val post_code: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("mail")
    val mail: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("lat")
    val lat: String,
    @SerializedName("lng")
    val lng: String,
)
