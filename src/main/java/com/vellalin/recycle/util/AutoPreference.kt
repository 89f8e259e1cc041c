/*
 * Property delegate that keeps a value in one of two preference stores from PreferenceUtils,
 * picked by type. The runtime type of default chooses the typed getter, and the runtime type of
 * the assigned value chooses the putter. Int, Float, Long, Boolean and String are handled. Nothing
 * is cached: each read goes to the store, and each write is queued with apply.
 */
package com.vellalin.recycle.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * name is the preference key, so two properties with the same name and type share one stored
 * value.
 */
class AutoPreference<T>(val name: String, val default: T, val type: String = "user") : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Only the exact string "sys" selects the system store; any other type value uses the user
        // store.
        return if (type == "sys") getSys(name, default)
        else get(name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (type == "sys") setSys(name, value)
        else set(name, value)
    }

    private fun get(name: String, default: T): T {
        val preference = PreferenceUtils.user
        // For example, AutoPreference("count", 0) reads with getInt("count", 0), returning 0 until
        // something is stored.
        val result: Any = when (default) {
            is Int -> preference.getInt(name, default)
            is Float -> preference.getFloat(name, default)
            is Long -> preference.getLong(name, default)
            is Boolean -> preference.getBoolean(name, default)
            is String -> preference.getString(name, default)
            else -> {
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun set(name: String, value: T) {
        val editor = PreferenceUtils.user.edit()
        // The branch follows the runtime type of value, so a value of another type adds no entry,
        // yet apply still runs.
        when (value) {
            is Int -> editor.putInt(name, value)
            is Float -> editor.putFloat(name, value)
            is Long -> editor.putLong(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is String -> editor.putString(name, value)
            else -> {
            }
        }
        editor.apply()
    }

    /**
     * getSys and setSys mirror get and set but read and write PreferenceUtils.system.
     */
    private fun getSys(name: String, default: T): T {
        val preference = PreferenceUtils.system
        val result: Any = when (default) {
            is Int -> preference.getInt(name, default)
            is Float -> preference.getFloat(name, default)
            is Long -> preference.getLong(name, default)
            is Boolean -> preference.getBoolean(name, default)
            is String -> preference.getString(name, default)
            else -> {
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun setSys(name: String, value: T) {
        val editor = PreferenceUtils.system.edit()
        when (value) {
            is Int -> editor.putInt(name, value)
            is Float -> editor.putFloat(name, value)
            is Long -> editor.putLong(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is String -> editor.putString(name, value)
            else -> {
            }
        }
        editor.apply()
    }

}
