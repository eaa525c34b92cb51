/*
 * Stores booleans and strings in one private SharedPreferences file named after the app package,
 * fulfilling SharedPreferencesManagerInterface. Each write opens an editor and calls apply, which
 * updates memory at once and writes to disk in the background.
 */
package org.elrofen.tycmemberapp.managers.preferences

import android.content.Context

class SharedPreferencesManager(context: Context) : SharedPreferencesManagerInterface {
    /**
     * Opened once per manager; managers built with the same package name share this file.
     */
    private val reader = context.getSharedPreferences(
        context.packageName, Context.MODE_PRIVATE
    )

    override fun putBoolean(key: String, value: Boolean) {
        val editor = reader.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return reader.getBoolean(key, defValue)
    }

    override fun putString(key: String, value: String) {
        val editor = reader.edit()
        editor.putString(key, value)
        editor.apply()
    }

    override fun getString(key: String, defValue: String): String {
        // With a non-null defValue, an absent key returns that default, so !! only narrows the
        // platform type.
        return reader.getString(key, defValue)!!
    }

    override fun removeValueFromCache(key: String) {
        val editor = reader.edit()
        editor.remove(key)
        editor.apply()
    }
}
