/*
 * Backs the profile screen by fetching a page of wallet balances, resolving each entry's merchant
 * name and thumbnail from a merchant list that is loaded once and cached, and publishing the rows
 * and the point total through LiveData. getWalletBalance drives the flow, and
 * prepareTransactionsInfoDataAndNotifyObserver turns the result into the page model.
 * addUniversalPointsInformation depends on a page having already been published to
 * merchantsPointsData.
 */
package org.elrofen.tycmemberapp.viewmodels.profile

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics
import java.math.RoundingMode
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.models.MerchantModel
import org.elrofen.tycmemberapp.models.member.MemberModel
import org.elrofen.tycmemberapp.models.wallet.WalletPageResultWithUniversalPointsModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class ProfileScreenViewModel(api: ApiClientInterface,
                             private val dataManager: DataManager,
                             private val sharedPreferencesManagerInterface: SharedPreferencesManagerInterface,
                             private val context: Context) : BaseViewModel(api) {
    val pointsData = MutableLiveData<Double>()
    val merchantsPointsData = MutableLiveData<MerchantWalletPaginationViewModel>()
    /**
     * Null until the first successful merchant fetch, and it stays null after a failed fetch, so
     * the next balance call tries the fetch again.
     */
    private var merchants: List<MerchantModel>? = null

    fun hasUserSeenCharityChooseScreen(): Boolean {
        return sharedPreferencesManagerInterface.getBoolean("isUserSeenCharitiesListScreen", false)
    }

    fun getMemberAssignedToCard(): MemberModel? {
        return dataManager.getMemberModelFromCache()
    }

    fun isUserLoggedIn(): Boolean {
        return dataManager.isUserLogged()
    }

    /**
     * Merchants are requested only when not yet cached, and in every branch the rows are published
     * before the points sum. A failed balance request is only logged and publishes nothing.
     */
    fun getWalletBalance(page: Int) {
        launch {
            api.getCardBalance(page)
                    .subscribe({ walletInfo ->
                        if (merchants == null) {
                            api.getMerchants()
                                    .subscribe({ list ->
                                        merchants = list
                                        prepareTransactionsInfoDataAndNotifyObserver(walletInfo)
                                        pointsData.setValue(walletInfo.pointsSum)
                                    }) {
                                        Crashlytics.logException(it)
                                        // Without the merchant list the rows show the unknown name.
                                        prepareTransactionsInfoDataAndNotifyObserver(walletInfo)
                                        pointsData.setValue(walletInfo.pointsSum)
                                    }
                        } else {
                            prepareTransactionsInfoDataAndNotifyObserver(walletInfo)
                            pointsData.setValue(walletInfo.pointsSum)
                        }
                    }) { Crashlytics.logException(it) }
        }
    }

    override fun onViewReady() {
    }

    /**
     * Builds one row per page entry in page order, then replaces merchantsPointsData with the new
     * page, so observers see only the latest page.
     */
    internal fun prepareTransactionsInfoDataAndNotifyObserver(walletPageResultWithUniversalPointsModel: WalletPageResultWithUniversalPointsModel) {
        var merchantImage: String
        var merchantName: String
        val merchantsInfo = ArrayList<MerchantsPointsInfoViewModel>()
        walletPageResultWithUniversalPointsModel.pageResult.content.forEach {
            val merchantNameAndImage = getMerchantNameAndImage(it.merchantId)
            merchantName = merchantNameAndImage.first
            merchantImage = merchantNameAndImage.second
            // Going through the Double's string form keeps binary fraction digits out before
            // truncating toward zero, so 12.349 becomes 12.34 and -1.005 becomes -1.0.
            val points = java.math.BigDecimal(it.points.toString()).setScale(2, RoundingMode.DOWN).toDouble()

            merchantsInfo.add(MerchantsPointsInfoViewModel(merchantImage, merchantName, points))
        }

        val walletPaginationData = MerchantWalletPaginationViewModel(walletPageResultWithUniversalPointsModel,
                walletPageResultWithUniversalPointsModel.universalPoints, merchantsInfo)

        merchantsPointsData.value = walletPaginationData
    }

    /**
     * Returns the first merchant whose backend id parses to merchantId. With no match or no list,
     * the name is the localized unknown string and the image is empty.
     */
    private fun getMerchantNameAndImage(merchantId: Int): Pair<String, String> {
        var merchantName = context.getString(R.string.unknown)
        var merchantImage = ""
        if (merchants != null) {
            merchants!!.forEach {
                try {
                    // An id that is not a number gives null from toIntOrNull and is skipped.
                    if (it.backend_merchant_id != null && it.backend_merchant_id.toIntOrNull() == merchantId) {
                        merchantName = it.title
                        merchantImage = it.thumbnail
                        return Pair(merchantName, merchantImage)
                    }
                } catch (e: Throwable) {
                    // If reading a merchant throws, the search stops with the unknown name and
                    // that merchant's thumbnail.
                    return Pair(merchantName, it.thumbnail)
                }

            }
        }

        return Pair(merchantName, merchantImage)
    }

    fun addUniversalPointsInformation(currentMerchantPoints: ArrayList<MerchantsPointsInfoViewModel>): ArrayList<MerchantsPointsInfoViewModel> {
        val elroFenImage = ImageView(context)
        elroFenImage.setImageResource(R.drawable.confetti)
        val merchantName = context.getString(R.string.universal_points)
        // Uses the universal points of the last published page, truncated to two decimals like the
        // merchant rows, and throws if no page has been published yet.
        val universalPoints = java.math.BigDecimal(merchantsPointsData.value!!.universalPoints.toString()).setScale(2, RoundingMode.DOWN).toDouble()

        val merchantsPointsInfoViewModel = MerchantsPointsInfoViewModel(null, merchantName, universalPoints)
        // Inserted at index 0 so the universal points row leads the list. The passed list is
        // changed in place and then returned.
        currentMerchantPoints.add(0, merchantsPointsInfoViewModel)
        return currentMerchantPoints
    }
}
