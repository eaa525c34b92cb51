/*
 * Wraps a PageResultModel with universalPoints and pointsSum totals that Gson reads from JSON;
 * nothing here computes them.
 */
package org.elrofen.tycmemberapp.models.wallet

import com.google.gson.annotations.SerializedName

data class WalletPageResultWithUniversalPointsModel(
    @SerializedName("universalPoints") val universalPoints:Double,
    @SerializedName("pointsSum") val pointsSum: Double,
    @SerializedName("pageResult") val pageResult: PageResultModel
)
