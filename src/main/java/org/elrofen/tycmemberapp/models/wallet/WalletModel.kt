/*
 * Gson maps one wallet entry: ids for a merchant and card, with its points as a Double.
 */
package org.elrofen.tycmemberapp.models.wallet

import com.google.gson.annotations.SerializedName

data class WalletModel(
        @SerializedName("id") val id: Int,
        @SerializedName("merchantId") val merchantId: Int,
        @SerializedName("cardId") val cardId: Int,
        @SerializedName("points") val points: Double
)
