/*
 * Gson-mapped category holding a display name and a slug.
 */
package org.elrofen.tycmemberapp.models

import com.google.gson.annotations.SerializedName

data class CategoryModel(
    @SerializedName("name")
    val name: String,
    @SerializedName("slug")
    val slug: String,
)
