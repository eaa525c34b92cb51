/*
 * Holds one merchant's listing data as read by Gson, with each property filled from the JSON key
 * named in its @SerializedName annotation.
 */
package org.elrofen.tycmemberapp.models

import com.google.gson.annotations.SerializedName

/**
 * The category, region and gallery lists map from JSON arrays of strings, and locals must be a
 * JSON object with NearbyLocalsModel's keys; backend_merchant_id is the only nullable property, so
 * a null value there is an expected case.
 */
data class NearbyMerchantModel (
    @SerializedName("title")
    val title: String,
    @SerializedName("link")
    val link : String,
    @SerializedName("category")
    val category : List<String>,
    @SerializedName("region")
    val region : List<String>,
    @SerializedName("thumbnail")
    val thumbnail : String,
    @SerializedName("content")
    val content : String,
    @SerializedName("discount")
    val discount : String,
    @SerializedName("gallery")
    val gallery : List<String>,
    @SerializedName("locals")
    val locals : NearbyLocalsModel,
    @SerializedName("distance")
    val distance : Double,
    @SerializedName("backend_merchant_id")
    val backend_merchant_id : String?
)
