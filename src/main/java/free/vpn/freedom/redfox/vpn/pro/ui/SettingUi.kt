/*
 * Settings screen with a per-app proxy switch and an auto-connect switch. The proxy switch starts
 * checked only when the per-app flag is true and the saved app set is non-empty. Toggling it
 * either way stores a connection method and a label in AppConfig, then opens SettingsActivity with
 * the current running state. Auto connect reads and writes `AppConfig.autoConnect`. The back arrow
 * and the system back both return to a new HomeActivity with a slide animation.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager

import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.viewmodel.MainViewModel

class SettingUi : AppCompatActivity() {
    private val appConfig: AppConfig by lazy {
        AppConfig(
            this
        )
    }
    private val defaultSharedPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_ui)

        // Retrieve the per-app proxy settings from SharedPreferences
        val rawProxy = defaultSharedPreferences.getStringSet("pref_per_app_proxy_set", null)
        val state = defaultSharedPreferences.getBoolean("pref_per_app_proxy", false)
        Log.i("webTag", "setup: Per app in setting ui is $rawProxy")
        Log.i("webTag", "setup: Per app in setting ui is perApp $state")

        val proxy = findViewById<SwitchCompat>(R.id.proxy)
        // A null set counts as empty. With `pref_per_app_proxy` true but no apps saved, the switch
        // still shows off.
        val disableProxy = (rawProxy?.size ?: 0) == 0
        proxy.isChecked = !disableProxy && state

        // The initial `isChecked` above is set before this listener is attached, so restoring the
        // state does not open SettingsActivity.
        findViewById<SwitchCompat>(R.id.proxy).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Proxy is checked

                appConfig.connectionMethod = "proxy"
                // `== true` turns a null LiveData value into false for the extra.
                startActivity(
                    Intent(
                        this,
                        SettingsActivity::class.java
                    ).putExtra("isRunning", mainViewModel.isRunning.value == true)
                )
                overridePendingTransition(0, 0)
                // The two branches differ only in the method string and this label; both open the
                // same activity with the same extra.
                appConfig.perviousActivity = "HomeActivityProxy"
            } else {
                // Proxy is unchecked
                appConfig.connectionMethod = "v2ray"

                startActivity(
                    Intent(
                        this,
                        SettingsActivity::class.java
                    ).putExtra("isRunning", mainViewModel.isRunning.value == true)
                )
                overridePendingTransition(0, 0)
                appConfig.perviousActivity = "HomeActivityV2ray"
            }
        }
        findViewById<LinearLayout>(R.id.go_back).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            // Called after `finish()`, so the slide pair applies to leaving this screen for
            // HomeActivity.
            overridePendingTransition(
                R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_right
            )
        }

        // `!!` throws if AppConfig gives a null auto-connect value.
        findViewById<SwitchCompat>(R.id.auto_connect).isChecked = appConfig.autoConnect!!
        findViewById<SwitchCompat>(R.id.auto_connect).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Auto connect is enabled

                Toast.makeText(this, "Auto Connect Enable", Toast.LENGTH_SHORT).show()
                // Written only after the toast, and logged so the stored value can be checked
                // after each toggle.
                appConfig.autoConnect = true
                Log.i("webTag", "onCreate: auto is " + appConfig.autoConnect)

            } else {
                // Auto connect is disabled
                Toast.makeText(this, "Auto Connect Disable", Toast.LENGTH_SHORT).show()

                appConfig.autoConnect = false
                Log.i("webTag", "onCreate: auto is " + appConfig.autoConnect)


            }
        }

    }

    /**
     * Same path as the go_back row: a new HomeActivity, finish, then the slide animation, instead
     * of the default back behaviour.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
        overridePendingTransition(
            R.anim.anim_slide_in_left,
            R.anim.anim_slide_out_right
        )
    }

    /**
     * Scoped to this activity and created lazily. Its first access is inside the proxy switch
     * listener, so the ViewModel is only built on the first toggle.
     */
    val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
}
