/*
 * Gives the charity onboarding screen the card number stored in shared preferences under the key
 * "cardNumber", read again on every access; onViewReady does nothing.
 */
package org.elrofen.tycmemberapp.viewmodels.charity

import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class CharityOnboardingScreenViewModel(api: ApiClientInterface,
                                       private val sharedPreferencesManagerInterface: SharedPreferencesManagerInterface) : BaseViewModel(api) {
    override fun onViewReady() {
    }

    val cardNumber: String
        get() = sharedPreferencesManagerInterface.getString("cardNumber", "")
}
