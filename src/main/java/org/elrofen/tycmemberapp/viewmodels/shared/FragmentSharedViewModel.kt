/*
 * Keeps state shared across fragments: location, permission and card-result values as observable
 * LiveData, plus a merchant view model reference and a merchant name as plain fields.
 */
package org.elrofen.tycmemberapp.viewmodels.shared

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel

/**
 * 各Fragment間のデータ共有のためのViewModel.
 */
class FragmentSharedViewModel : ViewModel() {

    /**
     * Starts null, so readers must handle the unset case.
     */
    var currentMerchantViewModel: MerchantViewModel? = null

    // 現在のデバイスの位置情報
    val currentLocation = MutableLiveData<String>()

    // 位置情報の利用許可がされているかどうか
    val isPermissionGranted = MutableLiveData<Boolean>()

    // カード操作の結果
    val cardOperationStatus = MutableLiveData<Boolean>()

    // 現在の店舗名
    var currentMerchantName: String = ""

    // 現在のデバイスの位置情報を変更する
    fun setCurrentLocation(location: String) {
        // Assigning value must happen on the main thread; observers then receive the string.
        currentLocation.value = location
    }

    // 位置情報の利用許可状態を変更する
    fun setPermissionState(isPermGranted: Boolean) {
        // Same main-thread rule applies here.
        isPermissionGranted.value = isPermGranted
    }
}
