package org.elrofen.tycmemberapp.models.region

import com.google.gson.annotations.SerializedName

/**
 * Gson fills name and slug; checked is mutable, so selection can change after parsing.
 */
data class RegionModel(
    @SerializedName("name") val name: String,
    @SerializedName("slug") val slug: String,
    var checked: Boolean = false
)
