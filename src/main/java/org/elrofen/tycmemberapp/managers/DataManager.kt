/*
 * Saves login state, auth tokens, the card number and the member model through the
 * shared-preferences interface, storing each model as a Gson JSON string under a fixed key. The
 * readers parse the JSON again on every call and return an empty string or null when the stored
 * string is empty, which is also the default they pass. Saving a member also pushes it to
 * userModel, so subscribers get the new value. removeCardFromApplicationCache deletes the card,
 * member and auth entries and sets the login flag to false in one step.
 */
package org.elrofen.tycmemberapp.managers

import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface
import org.elrofen.tycmemberapp.models.card.AuthResponseModel
import org.elrofen.tycmemberapp.models.member.MemberModel

class DataManager constructor(private val sharedPreferencesManagerInterface: SharedPreferencesManagerInterface) {

    /**
     * A PublishSubject does not replay, so a subscriber only gets members saved after it
     * subscribes. Only putUserModelToCache emits here; the remove methods emit nothing.
     */
    val userModel: PublishSubject<MemberModel> = PublishSubject.create<MemberModel>()

    fun isUserLogged(): Boolean {
        return sharedPreferencesManagerInterface.getBoolean("isUserLogged", false)
    }

    fun getToken(): String {
        // The same JSON entry also backs getRefreshToken and getAuthModelFromCache, so all three
        // read whatever putAuthResponseModelToCache last wrote.
        val json = sharedPreferencesManagerInterface.getString("authResponseModel", "")
        if (json.isNotEmpty()) {
            val authModel = Gson().fromJson(json, AuthResponseModel::class.java)
            return authModel.token
        }
        return ""
    }

    fun getRefreshToken(): String {
        val json = sharedPreferencesManagerInterface.getString("authResponseModel", "")
        if (json.isNotEmpty()) {
            val authModel = Gson().fromJson(json, AuthResponseModel::class.java)
            return authModel.refreshToken
        }
        return ""
    }

    /**
     * Replaces the whole stored auth model, so the token and refresh token are always written
     * together.
     */
    fun putAuthResponseModelToCache(authResponseModel: AuthResponseModel) {
        val authResponseModelJson = Gson().toJson(authResponseModel)
        sharedPreferencesManagerInterface.putString("authResponseModel", authResponseModelJson)
    }

    fun putUserModelToCache(memberModel: MemberModel) {
        val memberModelJson = Gson().toJson(memberModel)
        sharedPreferencesManagerInterface.putString("memberModel", memberModelJson)
        // Subscribers are told only after the cache write has been requested.
        userModel.onNext(memberModel)
    }

    /**
     * Clears only the member entry. The login flag, tokens and card number stay.
     */
    fun removeUserModelFromCache() {
        sharedPreferencesManagerInterface.removeValueFromCache("memberModel")
    }

    fun setIsUserLogged(isUserLogged: Boolean) {
        // Both branches store the argument as it is.
        when (isUserLogged) {
            true -> {
                sharedPreferencesManagerInterface.putBoolean("isUserLogged", true)
            }
            else -> {
                sharedPreferencesManagerInterface.putBoolean("isUserLogged", false)
            }
        }
    }

    fun putCardNumberToCache(cardNumber: String) {
        sharedPreferencesManagerInterface.putString("cardNumber", cardNumber)
    }

    fun getMemberModelFromCache(): MemberModel? {
        val json = sharedPreferencesManagerInterface.getString("memberModel", "")
        if (json.isNotEmpty()) {
            return Gson().fromJson(json, MemberModel::class.java)
        }
        return null
    }

    /**
     * The charity-screen flag is not cleared here.
     */
    fun removeCardFromApplicationCache() {
        sharedPreferencesManagerInterface.removeValueFromCache("cardNumber")
        sharedPreferencesManagerInterface.removeValueFromCache("memberModel")
        sharedPreferencesManagerInterface.removeValueFromCache("authResponseModel")
        sharedPreferencesManagerInterface.putBoolean("isUserLogged", false)
    }

    fun setUserSeenCharityChooseScreen(isUserSeen: Boolean) {
        // The stored key names the charities list screen, not the method's wording. Nothing in
        // this class reads it back.
        sharedPreferencesManagerInterface.putBoolean("isUserSeenCharitiesListScreen", isUserSeen)
    }

    fun getCardNumber(): String {
        return sharedPreferencesManagerInterface.getString("cardNumber", "")
    }

    fun getAuthModelFromCache(): AuthResponseModel? {
        val json = sharedPreferencesManagerInterface.getString("authResponseModel", "")
        return if (json.isNotEmpty()) {
            Gson().fromJson(json, AuthResponseModel::class.java)
        } else {
            null
        }
    }

}
