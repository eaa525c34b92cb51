/*
 * Gson reads or writes this single charityId field under the same JSON key.
 */
package org.elrofen.tycmemberapp.models.member

import com.google.gson.annotations.SerializedName

data class UpdateSelfMemebrModel(
    @SerializedName("charityId") val charityId: Int
)
