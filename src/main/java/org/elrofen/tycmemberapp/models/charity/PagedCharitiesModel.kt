/*
 * One page of charity results as Gson reads it: content holds the page's CharityModel entries, and
 * the remaining fields report page position, size, totals and first or last flags.
 */
package org.elrofen.tycmemberapp.models.charity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PagedCharitiesModel(
        @SerializedName("count") val count: Int,
        @SerializedName("totalElements") val totalElements: Int,
        @SerializedName("page") val page: Int,
        @SerializedName("pageSize") val pageSize: Int,
        @SerializedName("totalPages") val totalPages: Int,
        @SerializedName("firstPage") val firstPage: Boolean,
        @SerializedName("lastPage") val lastPage: Boolean,
        @SerializedName("content") val content: ArrayList<CharityModel>
)
