/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: a connection profile
 * as ConfigParser builds it.
 */
package de.blinkt.openvpn

import java.util.UUID

class VpnProfile(@JvmField var mName: String) {
    @JvmField val uuid: UUID = UUID.randomUUID()
    @JvmField var mServerName = ""
    @JvmField var mServerPort = "1194"
    @JvmField var mUseUdp = true
    @JvmField var mUsername: String? = null
    @JvmField var mPassword: String? = null
    @JvmField val mAllowedAppsVpn = HashSet<String>()
    @JvmField var mAllowedAppsVpnAreDisallowed = false
}
