/*
 * Gives the card screen the card number stored in shared preferences under "cardNumber", in raw,
 * grouped, masked or QR-code form. It also gives cached member data and a live member stream from
 * dataManager. Shared preferences hold a flag that controls whether card details are hidden.
 * removeCard clears the cached card and resets the flag for the charity-choice screen.
 */
package org.elrofen.tycmemberapp.viewmodels.card

import android.net.Uri

import io.reactivex.Observable

import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.models.member.MemberModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class CardScreenViewModel(api: ApiClientInterface, private val dataManager: DataManager, private val sharedPreferencesManagerInterface: SharedPreferencesManagerInterface) : BaseViewModel(api) {

    override fun onViewReady() {
        TODO("not implemented")
    }

    fun getCardNumber(): String {
        return sharedPreferencesManagerInterface.getString("cardNumber", "")
    }

    fun getMemberModel(): MemberModel? {
        return dataManager.getMemberModelFromCache()
    }

    /**
     * Uses the same grouping as parseQrCodeToCardCodeFormat. If nothing is stored, the empty
     * default is too short for the insert at 4, which then throws.
     */
    fun getFormatedCardNumber(): String {
        val storedCardNumber = sharedPreferencesManagerInterface.getString("cardNumber", "")
        return StringBuilder(storedCardNumber).apply {
            insert(4, " ")
            insert(9, " ")
            insert(14, " ")
        }.toString()
    }

    /**
     * Removes whitespace so a grouped number turns into its bare digits for the chl parameter. The
     * URL asks the Google Chart API for a 500x500 QR image with low error correction and no
     * margin.
     */
    fun getQrCodeURL(cardNumber: String): String {
        val cardNumberNoSpaces = Regex("\\s").replace(cardNumber, "")
        val builder = Uri.Builder()
        builder.let {
            it.scheme("https")
                .authority("chart.googleapis.com")
                .appendPath("chart")
                .appendQueryParameter("cht", "qr")
                .appendQueryParameter("chl", cardNumberNoSpaces)// chl przyjmuje tekst do wygenerowania kodu qr
                .appendQueryParameter("choe", "UTF-8")// kodowanie tekstu
                .appendQueryParameter("chs", "500x500")
                .appendQueryParameter("chld", "L|0")
        }

        return builder.build().toString()
    }

    fun getHiddenCardNumber(): String {
        val storedCardNumber = sharedPreferencesManagerInterface.getString("cardNumber", "")
        // Needs at least 16 stored characters; "6123456789012345" gives "**** **** **** 2345".
        val last4CardDigits = storedCardNumber.substring(12, 16)
        return "**** **** **** $last4CardDigits"
    }

    fun getCardCredentialsStatus(): Boolean {
        // Returns false until a value is written; a successful card login writes true.
        return sharedPreferencesManagerInterface.getBoolean("isCardCredentialsHidden", false)
    }

    fun setCardCredentialsStatus(isHidden: Boolean) {
        sharedPreferencesManagerInterface.putBoolean("isCardCredentialsHidden", isHidden)
    }

    fun removeCard() {
        dataManager.removeCardFromApplicationCache()
        dataManager.setUserSeenCharityChooseScreen(false)
    }

    fun onUserChange(): Observable<MemberModel> {
        return dataManager.userModel
    }

}
