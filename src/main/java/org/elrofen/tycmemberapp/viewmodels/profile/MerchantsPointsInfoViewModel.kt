/*
 * One display row holding a merchant's name, optional image and point balance.
 */
package org.elrofen.tycmemberapp.viewmodels.profile

data class MerchantsPointsInfoViewModel(
    val image: String?,
    val merchantName: String,
    val merchantsPoints: Double)
