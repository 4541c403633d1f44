/*
 * Stand-in for MMKV (com.tencent:mmkv): the served AAR's native library cannot load on the JVM, so
 * each MMKV store here is an Android SharedPreferences file named after the store's id.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String?, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String?, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String?, value: Set<String>?): Boolean = prefs.edit().putStringSet(key, value).commit()

    fun decodeString(key: String?): String? = prefs.getString(key, null)

    fun decodeBool(key: String?): Boolean = prefs.getBoolean(key, false)

    fun decodeStringSet(key: String?): Set<String>? = prefs.getStringSet(key, null)

    fun removeValueForKey(key: String?) {
        prefs.edit().remove(key).commit()
    }

    companion object {
        const val MULTI_PROCESS_MODE = 2

        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV =
            MMKV(context.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
    }
}
