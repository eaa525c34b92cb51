/*
 * Constant strings, each equal to its own name, used as storage keys; `const` inlines them at each
 * use, so only the string value, never the constant name, finds stored entries.
 */
package org.elrofen.tycmemberapp.managers.preferences

class SharedPreferencesKeys {
    companion object {
        const val memberModel: String = "memberModel"
        const val authResponseModel: String = "authResponseModel"
        const val currentRegion: String = "currentRegion"
        const val regions: String = "regions"
        const val isUserLogged: String = "isUserLogged"
        const val isUserSeenCharitiesListScreen: String = "isUserSeenCharitiesListScreen"
        const val isCardCredentialsHidden: String = "isCardCredentialsHidden"
        const val shoudAppDisplayIntroduction: String = "shoudAppDisplayIntroduction"
        const val cardNumber: String = "cardNumber"
    }
}
