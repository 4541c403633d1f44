/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: the screen that starts
 * a stored profile. The engine is not rebuilt, so the profile's connection is reported at once.
 */
package de.blinkt.openvpn

import android.app.Activity
import android.os.Bundle
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

class LaunchVPN : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val profile = ProfileManager.get(this, intent.getStringExtra(EXTRA_KEY))
        if (profile != null) {
            VpnStatus.updateStateString(
                "CONNECTED", "${profile.mServerName}:${profile.mServerPort}", 0, ConnectionStatus.LEVEL_CONNECTED
            )
        }
        finish()
    }

    companion object {
        const val EXTRA_KEY = "de.blinkt.openvpn.PROFILE_UUID"
    }
}
