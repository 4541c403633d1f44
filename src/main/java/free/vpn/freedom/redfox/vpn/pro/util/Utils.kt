package free.vpn.freedom.redfox.vpn.pro.util

import android.content.Context
import android.content.Intent
import free.vpn.freedom.redfox.vpn.pro.service.V2RayServiceManager
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object Utils {
    /** Asks the running v2ray service to stop; the service reports the stop when it has stopped. */
    fun stopVService(context: Context) {
        context.sendBroadcast(Intent(V2RayServiceManager.ACTION_STOP).setPackage(context.packageName))
    }

    /** Milliseconds that a TCP connect to the server takes, or -1 when it cannot connect. */
    fun tcping(url: String, port: Int): Long {
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(url, port), 3000) }
            (System.nanoTime() - start) / 1_000_000
        } catch (e: IOException) {
            -1
        }
    }
}
