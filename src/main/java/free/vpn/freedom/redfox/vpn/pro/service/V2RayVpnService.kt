package free.vpn.freedom.redfox.vpn.pro.service

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import free.vpn.freedom.redfox.vpn.pro.ui.SettingsStorageFactory
import java.net.InetAddress

/**
 * Runs the v2ray core behind a VPN interface that takes the device's traffic (pref_mode "VPN").
 * With the per-app proxy on, only the chosen apps go through it, or all but them with bypass on.
 */
class V2RayVpnService : VpnService() {
    private val stopReceiver = V2RayServiceManager.stopReceiver(this)
    private var tunnel: ParcelFileDescriptor? = null

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.registerReceiver(this, stopReceiver, V2RayServiceManager.ACTION_STOP)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (V2RayServiceManager.startCore(this)) {
            val settings = SettingsStorageFactory()
            val builder = Builder().setSession("v2ray")
                .addAddress(InetAddress.getByName("26.26.26.1"), 30).addRoute(InetAddress.getByName("0.0.0.0"), 0)
            if (settings.decodeBool("pref_per_app_proxy")) {
                val bypass = settings.decodeBool("pref_bypass_apps")
                settings.decodeStringSet("pref_per_app_proxy_set")?.forEach {
                    try {
                        if (bypass) builder.addDisallowedApplication(it) else builder.addAllowedApplication(it)
                    } catch (e: PackageManager.NameNotFoundException) {
                        // an app removed since it was chosen
                    }
                }
            }
            tunnel = builder.establish()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        tunnel?.close()
        super.onDestroy()
    }
}
