/*
 * Gson maps a member JSON object onto these read-only fields, each matched by the key in its
 * SerializedName annotation.
 */
package org.elrofen.tycmemberapp.models.member

import com.google.gson.annotations.SerializedName

data class MemberModel(
    @SerializedName("id") val id: Int,
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("email") val email: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("postalCode") val postalCode: String
)
