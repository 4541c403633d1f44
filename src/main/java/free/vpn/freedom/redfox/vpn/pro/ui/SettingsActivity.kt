/*
 * Shows the preferences in a fragment placed over the whole content view, and fills the per-app
 * proxy choice with the installed apps. SettingsViewModel starts listening before the fragment is
 * added, so it catches every change the fragment writes. Back skips the back stack: it starts
 * HomeActivity again and finishes this screen.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceFragmentCompat
import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.viewmodel.SettingsViewModel

/**
 * The v2ray settings. SettingsViewModel copies each change into the MMKV "SETTING" store that home
 * and the v2ray service read. Leaving opens home again, for the method that is now chosen.
 */
class SettingsActivity : AppCompatActivity() {
    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsViewModel.startListenPreferenceChange()
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment itself, and replacing it again would rebuild it for nothing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    override fun onBackPressed() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_settings, rootKey)
            val packageManager = requireContext().packageManager
            // Flag 0 lists every installed app with no extra metadata. Labels and package names
            // are mapped from the same list in the same order, so the label at index i belongs to
            // the package stored at index i.
            val apps = packageManager.getInstalledApplications(0)
            findPreference<MultiSelectListPreference>("pref_per_app_proxy_set")?.apply {
                entries = apps.map { it.loadLabel(packageManager) }.toTypedArray()
                entryValues = apps.map { it.packageName }.toTypedArray()
            }
        }
    }
}
