/*
 * Bank account details mapped by Gson; the property bankBranchCode is filled from the JSON key
 * bankBranch, not bankBranchCode.
 */
package org.elrofen.tycmemberapp.models.charity

import com.google.gson.annotations.SerializedName

data class BankInfoModel(
        @SerializedName("id") val id: Int,
        @SerializedName("abn") val abn: String,
        @SerializedName("bankCode") val bankCode: String,
        @SerializedName("bankBranch") val bankBranchCode: String,
        @SerializedName("accountNumber") val accountNumber: String
)
