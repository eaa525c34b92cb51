/*
 * Loads user 1 when the view is ready, exposes it as LiveData, and derives a title from it.
 */
package org.elrofen.tycmemberapp.viewmodels

import androidx.lifecycle.MutableLiveData
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.models.ExampleUserModel

class ExampleActivityViewModel(api: ApiClientInterface) : BaseViewModel(api) {

    val userDataData = MutableLiveData<ExampleUserModel>()
    override fun onViewReady() {
        launch {
            api.getUser(1).subscribe({
                userDataData.value = it
            }, {
                println("got error : $it")
            })
        }
    }


    fun getTitle(): String {
        // Before a user arrives this yields "No user data"; a user titled Admin gives "User
        // Admin".
        return userDataData.value?.let {
            "User ${it.title}"
        } ?: "No user data"
    }
}
