// Stand-in for the host SDK's preferences (not served by any registry): SharedPreferences, by
// default the host's own file.
package com.pritanor.android.preference

import android.content.Context
import android.content.SharedPreferences

class SMTPreferenceHelper private constructor(private val preferences: SharedPreferences) {

    fun setString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String =
        preferences.getString(key, defaultValue) ?: defaultValue

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        const val DEFAULT_NAME = "smt_preferences"

        fun getAppPreferenceInstance(context: Context, name: String?): SMTPreferenceHelper =
            SMTPreferenceHelper(context.getSharedPreferences(name ?: DEFAULT_NAME, Context.MODE_PRIVATE))
    }
}
