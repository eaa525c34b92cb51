/*
 * Gson-mapped merchant listing with categories, regions, gallery image links and a list of
 * locations; discount is its only mutable property.
 */
package org.elrofen.tycmemberapp.models

import com.google.gson.annotations.SerializedName

/**
 * Only backend_merchant_id is nullable; Gson does not check Kotlin nullability, so other fields
 * may still be null if the JSON omits them.
 */
data class MerchantModel(
    @SerializedName("title")
    val title: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("category")
    val category: List<String>,
    @SerializedName("region")
    val region: List<String>,
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("discount")
    var discount: String,
    @SerializedName("gallery")
    val gallery: List<String>,
    @SerializedName("locals")
    val locals: List<LocalsModel>,
    @SerializedName("backend_merchant_id")
    val backend_merchant_id: String?,
)
