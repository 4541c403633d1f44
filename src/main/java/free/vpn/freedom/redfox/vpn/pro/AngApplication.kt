/*
 * Application entry point that records a one-time first-run flag in the default shared
 * preferences, then initializes MMKV storage and publishes itself as the shared App context.
 */
package free.vpn.freedom.redfox.vpn.pro

import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.App

class AngApplication : MultiDexApplication() {

    companion object {
        const val PREF_LAST_VERSION = "pref_last_version"
    }

    var curIndex: Int = -1

    var firstRun: Boolean = false
        private set

    override fun onCreate() {
        super.onCreate()
        // The stored version is set to -1 once the first run has been recorded
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key reads as 0, so only the very first launch sees true.
        firstRun = pref.getInt(PREF_LAST_VERSION, 0) != -1
        if (firstRun) {
            pref.edit().putInt(PREF_LAST_VERSION, -1).apply()
        }
        MMKV.initialize(this)
        App.appContext = this
    }

}
