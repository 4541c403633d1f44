package free.vpn.freedom.redfox.vpn.pro.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import free.vpn.freedom.redfox.vpn.pro.ui.MainStorageFactory
import free.vpn.freedom.redfox.vpn.pro.ui.SettingsStorageFactory
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import v2ray.core.V2RayCore

/**
 * Starts the v2ray service for the selected server and runs the core for it. The service reports
 * its state with ACTION_STATE broadcasts and stops on an ACTION_STOP broadcast.
 */
object V2RayServiceManager {
    const val ACTION_STATE = "free.vpn.freedom.redfox.vpn.pro.action.SERVICE_STATE"
    const val ACTION_STOP = "free.vpn.freedom.redfox.vpn.pro.action.SERVICE_STOP"
    const val EXTRA_RUNNING = "running"

    /** pref_mode "VPN" (the default) starts the VPN service; any other mode only the proxy. */
    fun startV2Ray(context: Context) {
        val mode = SettingsStorageFactory().decodeString("pref_mode") ?: "VPN"
        val service = if (mode == "VPN") V2RayVpnService::class.java else V2RayProxyOnlyService::class.java
        context.startService(Intent(context, service))
    }

    /**
     * Runs the selected server's outbound on the core and reports that it runs; a service with no
     * usable server stops itself.
     */
    fun startCore(service: Service): Boolean {
        val guid = MainStorageFactory().decodeString("SELECTED_SERVER")
        val outbound = guid?.let { MmkvManager.decodeServerConfig(it) }?.proxyOutbound
        val address = outbound?.serverAddress
        val port = outbound?.serverPort
        if (address == null || port == null || !V2RayCore.start(outbound.protocol, address, port, outbound.password)) {
            service.stopSelf()
            return false
        }
        reportState(service)
        return true
    }

    fun stopCore(service: Service) {
        V2RayCore.stop()
        reportState(service)
        service.stopSelf()
    }

    /** The receiver that a running service registers to stop on ACTION_STOP. */
    fun stopReceiver(service: Service) = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = stopCore(service)
    }

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, action: String) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(action))
        }
    }

    /** Tells every MainViewModel whether the core runs. */
    fun reportState(context: Context) {
        context.sendBroadcast(Intent(ACTION_STATE).setPackage(context.packageName).putExtra(EXTRA_RUNNING, V2RayCore.isRunning))
    }
}
