/*
 * Supports adding a card by formatting and checking typed or scanned card numbers and PINs, then
 * signing the user in through the API. logInUser signs in first; if an auth model is already
 * cached, it asks the API to log that session out before continuing, even when that logout fails.
 * finalizeLogin then caches the new auth data, login flag and card number, and hides card
 * credentials. checkIfCardIsRegistered fetches the member and posts true to isLoginSuccess whether
 * that fetch succeeds or fails. Only a failed sign-in posts false.
 */
package org.elrofen.tycmemberapp.viewmodels.card

import androidx.lifecycle.MutableLiveData

import com.wajahatkarim3.easyvalidation.core.view_ktx.onlyNumbers
import com.wajahatkarim3.easyvalidation.core.view_ktx.regex

import com.crashlytics.android.Crashlytics

import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.models.card.AuthResponseModel
import org.elrofen.tycmemberapp.models.card.LogoutModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class CardAddScreenViewModel(api: ApiClientInterface, private val dataManager: DataManager, private val sharedPreferencesManagerInterface: SharedPreferencesManagerInterface) : BaseViewModel(api) {
    val isLoginSuccess = MutableLiveData<Boolean>()

    /**
     * Splits a 16-digit number into groups of four: each insert index counts the spaces already
     * added, so "6123456789012345" becomes "6123 4567 8901 2345". The input needs at least 14
     * characters, or the last insert throws.
     */
    fun parseQrCodeToCardCodeFormat(qrCode: String): String {
        return StringBuilder(qrCode).apply {
            insert(4, " ")
            insert(9, " ")
            insert(14, " ")
        }.toString()
    }

    /**
     * Removes all whitespace from the card number
     */
    fun getCardNumberWithoutSpaces(cardNumber: String): String {
        val regex = Regex("\\s")
        return regex.replace(cardNumber, "")
    }

    /**
     * Checks whether is card number correct.
     * Card numbers start with 6 and consist of 16 digits total.
     */
    fun isCardNumberValid(cardNumber: String): Boolean {
        // The pattern is anchored and allows no spaces, so a grouped number must first pass
        // through getCardNumberWithoutSpaces.
        val regex = "^6[0-9]{15}$"
        return cardNumber.regex(regex)
    }

    /**
     * The username is later stored as the cached card number in finalizeLogin.
     */
    fun logInUser(token: String, username: String, password: String) {
        launch {
            api.logInUser(token, username, password).subscribe(
                { authResponse ->
                    dataManager.getAuthModelFromCache()?.let { model ->
                        launch { api.logout(LogoutModel(model.refreshToken, model.token)).subscribe(
                            { finalizeLogin(authResponse, username) },
                            { error -> Crashlytics.logException(error); finalizeLogin(authResponse, username) }
                        ) }
                    } ?: finalizeLogin(authResponse, username)
                },
                { error ->
                    Crashlytics.logException(error)
                    isLoginSuccess.value = false
                }
            )
        }
    }

    /**
     * Runs after the optional logout of the old session, whether that logout succeeded or failed.
     */
    private fun finalizeLogin(authResponseModel: AuthResponseModel, cardNumber: String) {
        dataManager.putAuthResponseModelToCache(authResponseModel)
        dataManager.setIsUserLogged(true)
        dataManager.putCardNumberToCache(cardNumber)
        sharedPreferencesManagerInterface.putBoolean("isCardCredentialsHidden", true)
        checkIfCardIsRegistered()
    }

    /**
     * Removes the old member model before fetching, so a failed fetch leaves no cached member.
     * Either way login is reported as successful.
     */
    private fun checkIfCardIsRegistered() {
        launch {
            dataManager.removeUserModelFromCache()
            api.getAuthorizedMember().subscribe(
                { model ->
                    dataManager.putUserModelToCache(model)
                    isLoginSuccess.value = true
                },
                { isLoginSuccess.value = true }
            )
        }
    }

    override fun onViewReady() {

    }

    /**
     * Both checks must hold, so "123456" passes, while "12345a" and "1234567" fail.
     */
    fun isPinValid(pin: String): Boolean {
        return pin.onlyNumbers() && pin.length == 6
    }
}
