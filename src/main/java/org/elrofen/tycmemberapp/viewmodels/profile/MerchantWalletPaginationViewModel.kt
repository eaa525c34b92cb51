/*
 * Wraps one page of merchant point rows with the universal points total, and the constructor
 * copies the page number and last-page flag from the wallet result.
 */
package org.elrofen.tycmemberapp.viewmodels.profile

import org.elrofen.tycmemberapp.models.wallet.WalletPageResultWithUniversalPointsModel

class MerchantWalletPaginationViewModel(walletInfo: WalletPageResultWithUniversalPointsModel,
                                        var universalPoints: Double,
                                        contentData: ArrayList<MerchantsPointsInfoViewModel>) {
    var content: ArrayList<MerchantsPointsInfoViewModel> = ArrayList()
    var currentPage: Int = 0
    var isLastPage: Boolean = false

    init {
        this.currentPage = walletInfo.pageResult.page
        this.isLastPage = walletInfo.pageResult.lastPage
        // Assigns the passed list itself, not a copy.
        this.content = contentData
    }
}
