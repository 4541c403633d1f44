/*
 * Copies settings from the app's default SharedPreferences into a multi-process MMKV store named
 * "SETTING", so other processes can read them. startListenPreferenceChange registers this view
 * model as the listener, onSharedPreferenceChanged copies each changed key, and onCleared
 * unregisters it. Only changes made while registered are copied; values already saved before that
 * are not.
 */
package free.vpn.freedom.redfox.vpn.pro.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager
import com.tencent.mmkv.MMKV

class SettingsViewModel(application: Application) : AndroidViewModel(application),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lazy, so the MMKV store is opened on the first copied change, not when the view model is
     * built.
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    /**
     * by invoking this method, settings is sync'd from shared preference to MMKV
     */
    fun startListenPreferenceChange() {
        val pref = PreferenceManager.getDefaultSharedPreferences(getApplication())
        // From here on every change to a listed key is written to MMKV; calling this twice leaves
        // one registration, since the same listener is kept only once.
        pref.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCleared() {
        val pref = PreferenceManager.getDefaultSharedPreferences(getApplication())
        // Unregistering before super.onCleared() stops copies from arriving after the view model
        // is gone.
        pref.unregisterOnSharedPreferenceChangeListener(this)
        Log.i("free.vpn.freedom.redfox.vpn.pro", "Settings ViewModel is cleared")
        super.onCleared()
    }

    /**
     * A key not matched below, or a null key (sent when the preferences are cleared on newer
     * Android versions), writes nothing, so MMKV keeps its old values.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {

        Log.d("free.vpn.freedom.redfox.vpn.pro", "Observe settings changed: $key")
        // Each group reads the value with its own type and default, which is written when the key
        // has been removed; sniffing defaults to true, other switches to false.
        when (key) {
            // String settings
            "pref_routing_mode",
            "pref_remote_dns",
            "pref_v2ray_routing_direct",
            "pref_mode",
            "pref_vpn_dns",
            "pref_routing_domain_strategy",
            "pref_v2ray_routing_agent",
            "pref_domestic_dns",
            "pref_v2ray_routing_blocked" ->
                settingsStorage?.encode(key, sharedPreferences.getString(key, ""))

            // Sniffing sniffing_enabled
            "pref_sniffing_enabled" ->
                settingsStorage?.encode(key, sharedPreferences.getBoolean(key, true))

            // Per App Proxy
            "pref_per_app_proxy" ->
                settingsStorage?.encode(key, sharedPreferences.getBoolean(key, false))
            "pref_per_app_proxy_set" -> {
                // Stored as a string set; a missing set is written as empty.
                settingsStorage?.encode(key, sharedPreferences.getStringSet(key, setOf()))
            }

            // Boolean switches
            "pref_forward_ipv6",
            "pref_bypass_apps",
            "pref_proxy_sharing_enabled",
            "pref_fake_dns_enabled",
            "pref_speed_enabled",
            "pref_local_dns_enabled" ->
                settingsStorage?.encode(key, sharedPreferences.getBoolean(key, false))
        }
    }

}
