package free.vpn.freedom.redfox.vpn.pro.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Runs the v2ray core as a local proxy only, with no VPN interface (pref_mode other than "VPN").
 */
class V2RayProxyOnlyService : Service() {
    private val stopReceiver = V2RayServiceManager.stopReceiver(this)

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.registerReceiver(this, stopReceiver, V2RayServiceManager.ACTION_STOP)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        V2RayServiceManager.startCore(this)
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
