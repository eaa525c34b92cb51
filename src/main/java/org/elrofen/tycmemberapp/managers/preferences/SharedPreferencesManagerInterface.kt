/*
 * Contract for key-value storage of booleans and strings; each read takes a default returned when
 * the key is absent.
 */
package org.elrofen.tycmemberapp.managers.preferences

interface SharedPreferencesManagerInterface {
    fun putBoolean(
        key: String,
        value: Boolean,
    )

    fun getBoolean(
        key: String,
        defValue: Boolean,
    ): Boolean

    fun putString(
        key: String,
        value: String,
    )

    fun getString(
        key: String,
        defValue: String,
    ): String

    fun removeValueFromCache(key: String)
}
