/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: the engine's service.
 * Its binder stops the connection and reports NOPROCESS; it carries no traffic.
 */
package de.blinkt.openvpn.core

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

interface IOpenVPNServiceInternal {
    fun stopVPN(replaceConnection: Boolean): Boolean

    abstract class Stub : Binder(), IOpenVPNServiceInternal {
        companion object {
            @JvmStatic
            fun asInterface(obj: IBinder?): IOpenVPNServiceInternal? = obj as? IOpenVPNServiceInternal
        }
    }
}

class OpenVPNService : Service() {
    private val binder = object : IOpenVPNServiceInternal.Stub() {
        override fun stopVPN(replaceConnection: Boolean): Boolean {
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
            return true
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        const val START_SERVICE = "de.blinkt.openvpn.START_SERVICE"
        @JvmField var abortConnectionVPN = false
    }
}
