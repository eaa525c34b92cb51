/*
 * Gson maps one page of wallet records, with paging counters and first/last flags beside the
 * WalletModel entries in content.
 */
package org.elrofen.tycmemberapp.models.wallet

import com.google.gson.annotations.SerializedName

/**
 * firstPage and lastPage are read from the response and are not derived from page or count.
 */
data class PageResultModel(
    @SerializedName("count") val count: Int,
    @SerializedName("totalElement") val totalElement: Int,
    @SerializedName("page") val page: Int,
    @SerializedName("pageSize") val pageSize: Int,
    @SerializedName("firstPage") val firstPage: Boolean,
    @SerializedName("lastPage") val lastPage: Boolean,
    @SerializedName("content") val content: ArrayList<WalletModel>
)
