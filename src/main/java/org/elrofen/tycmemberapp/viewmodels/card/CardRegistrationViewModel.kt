/*
 * Fetches the member tied to the signed-in card, caches it through dataManager and publishes it on
 * memberData. Any API error only sets registrationFailed to true. isUserLogged reads the login
 * flag from dataManager, which is set during card login.
 */
package org.elrofen.tycmemberapp.viewmodels.card

import androidx.lifecycle.MutableLiveData

import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.models.member.MemberModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel

class CardRegistrationViewModel(api: ApiClientInterface, private val dataManager: DataManager) : BaseViewModel(api) {

    val memberData = MutableLiveData<MemberModel>()
    val registrationFailed = MutableLiveData<Boolean>()

    override fun onViewReady() {

    }

    fun isUserLogged(): Boolean {
        return dataManager.isUserLogged()
    }

    fun getMemberAssignedToCard() {
        launch {
            api.getAuthorizedMember().subscribe({ model ->
                dataManager.putUserModelToCache(model)
                // The model is cached before it is published, so observers of memberData can also
                // read it from the cache.
                memberData.value = model
            }, {
                // TODO: Crasheliytc error dla nieudanego pozyskania informacji o użytkowniku?
                // TODO: Nie MAMY BŁEDU ?
                registrationFailed.value = true
            })
        }
    }
}
