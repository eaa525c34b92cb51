/*
 * Card record Gson parses from JSON; only memberId is nullable, so a card may lack a member id.
 */
package org.elrofen.tycmemberapp.models.card

import com.google.gson.annotations.SerializedName

data class CardModel(
        @SerializedName("id") val id: Int,
        @SerializedName("memberId") val memberId: Int?,
        @SerializedName("charityId") val charityId: Int,
        @SerializedName("number") val number: String,
        @SerializedName("issuerId") val issuerId: Int
)
