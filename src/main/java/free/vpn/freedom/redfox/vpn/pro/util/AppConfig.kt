/*
 * Each property is stored under its own Kotlin name through one of two delegates, so renaming a
 * property loses its stored value. Writes use apply, so a read in this process sees the new value
 * at once, while the write reaches disk later. selectOpenVPN reads appDetails and sets the four
 * openVpn values together, so they always describe the same server.
 */
package free.vpn.freedom.redfox.vpn.pro.util

import android.content.Context
import org.json.JSONObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's stored choices and the values the config server sent, in one SharedPreferences file,
 * so every screen that builds an AppConfig reads the same values. An unset value reads as null.
 */
class AppConfig(context: Context) {
    private val prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    var connectionMethod by StringValue
    var perviousActivity by StringValue
    var appDetails by StringValue
    var openVpnFileId by StringValue
    var openVpnFile by StringValue
    var openVpnCity by StringValue
    var openVpnImage by StringValue
    var adTitle by StringValue
    var adDec by StringValue
    var adButtonTitle by StringValue
    var adImg by StringValue
    var bannerPing by StringValue
    var interstitialConnect by StringValue
    var interstitialDisconnect by StringValue
    var nativeMain by StringValue
    var nativeClose by StringValue
    var rewarded by StringValue
    var firstPremium by BooleanValue
    var firstConnect by BooleanValue
    var autoConnect by BooleanValue

    /**
     * Makes the OpenVPN server with this id, from appDetails "free", the one that connects. An
     * unknown id changes nothing.
     */
    fun selectOpenVPN(id: String) {
        // With appDetails unset, this returns. A JSON without a "free" array throws JSONException,
        // and so does a server with no id, or a matching server that lacks file, city or image.
        val servers = JSONObject(appDetails ?: return).getJSONArray("free")
        for (i in 0 until servers.length()) {
            val server = servers.getJSONObject(i)
            if (server.getString("id") == id) {
                openVpnFileId = id
                openVpnFile = server.getString("file")
                openVpnCity = server.getString("city")
                openVpnImage = server.getString("image")
                // The first server with a matching id wins, so later duplicates are ignored.
                return
            }
        }
    }

    private object StringValue : ReadWriteProperty<AppConfig, String?> {
        override fun getValue(thisRef: AppConfig, property: KProperty<*>): String? =
            thisRef.prefs.getString(property.name, null)

        override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: String?) =
            thisRef.prefs.edit().putString(property.name, value).apply()
    }

    private object BooleanValue : ReadWriteProperty<AppConfig, Boolean?> {
        override fun getValue(thisRef: AppConfig, property: KProperty<*>): Boolean? =
            if (thisRef.prefs.contains(property.name)) thisRef.prefs.getBoolean(property.name, false) else null

        override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Boolean?) {
            val editor = thisRef.prefs.edit()
            // Writing null removes the key, so the next read returns null again, not false.
            if (value == null) editor.remove(property.name) else editor.putBoolean(property.name, value)
            editor.apply()
        }
    }
}
