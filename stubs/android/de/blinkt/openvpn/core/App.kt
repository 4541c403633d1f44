/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: the shared connection
 * state that the library and the app's screens read and write.
 */
package de.blinkt.openvpn.core

import android.content.Context

object App {
    @JvmField var CountDown = 0
    @JvmField var ShowDailyUsage = false
    @JvmField var abortConnection = false
    /** 0 ready, 1 connecting, 2 connected, 3 dangerous VPN apps found. */
    @JvmField var connection_status = 0
    @JvmField var device_id = ""
    @JvmField var isStart = false
    @JvmField var stringDataDown = ""
    @JvmField var stringDataUp = ""
    lateinit var appContext: Context
}
