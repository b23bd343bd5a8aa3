package com.app.coffindancer.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preferences file. loadString gives null and loadInt -1 for a key never saved.
 */
class SharedPreferencesManager {
    companion object {
        private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences("coffindancer", Context.MODE_PRIVATE)

        fun save(context: Context, key: String, value: Boolean) =
            preferences(context).edit().putBoolean(key, value).apply()

        fun save(context: Context, key: String, value: String) =
            preferences(context).edit().putString(key, value).apply()

        fun save(context: Context, key: String, value: Int) =
            preferences(context).edit().putInt(key, value).apply()

        fun loadBoolean(context: Context, key: String, default: Boolean): Boolean =
            preferences(context).getBoolean(key, default)

        fun loadString(context: Context, key: String): String? = preferences(context).getString(key, null)

        fun loadInt(context: Context, key: String): Int = preferences(context).getInt(key, -1)
    }
}
