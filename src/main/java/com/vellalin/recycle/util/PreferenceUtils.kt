/*
 * Typed key-value access to the "user" SharedPreferences file, with the runtime type of the
 * default or value choosing the getter or setter. Both files open lazily on first use, which needs
 * the application instance to exist by then.
 */
package com.vellalin.recycle.util

import android.content.Context
import android.content.SharedPreferences

import com.vellalin.recycle.application.BaseApplication

object PreferenceUtils {

    val user: SharedPreferences by lazy {
        BaseApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)
    }

    val system: SharedPreferences by lazy {
        BaseApplication.getInstance().getSharedPreferences("system", Context.MODE_PRIVATE)
    }

    /**
     * For example, get("count", 0) reads an Int. Reading a key stored under another type makes
     * SharedPreferences throw ClassCastException, and a default of any unlisted type such as
     * Double throws.
     */
    operator fun get(name: String, default: Any): Any {
        return with(user) {
            when (default) {
                is Int -> getInt(name, default)
                is Float -> getFloat(name, default)
                is Long -> getLong(name, default)
                is Boolean -> getBoolean(name, default)
                is String -> getString(name, default) ?: default
                else -> throw Exception("This type can be get from Preferences")
            }
        }
    }

    fun put(name: String, value: Any) {
        with(user.edit()) {
            when (value) {
                is Int -> putInt(name, value)
                is Float -> putFloat(name, value)
                is Long -> putLong(name, value)
                is Boolean -> putBoolean(name, value)
                is String -> putString(name, value)
                else -> throw Exception("This type can be saved into Preferences")
            }
            // apply updates memory at once and writes to disk in the background.
            apply()
        }
    }

    fun clean() {
        // Empties only the "user" file; "system" keeps its entries.
        user.edit().clear().apply()
    }

}
