/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: keeps the profiles
 * in memory, by uuid, for the life of the process.
 */
package de.blinkt.openvpn.core

import android.content.Context
import de.blinkt.openvpn.VpnProfile

class ProfileManager private constructor() {
    private val profiles = LinkedHashMap<String, VpnProfile>()

    fun addProfile(profile: VpnProfile) {
        profiles[profile.uuid.toString()] = profile
    }

    /** The stand-in keeps no files: the list lives in memory. */
    fun saveProfileList(context: Context) {}

    fun saveProfile(context: Context, profile: VpnProfile) {}

    /** Throws NoSuchElementException when no profile has that name. */
    fun getProfileByName(name: String?): VpnProfile = profiles.values.first { it.mName == name }

    fun removeProfile(context: Context, profile: VpnProfile) {
        profiles.remove(profile.uuid.toString())
    }

    companion object {
        private val instance = ProfileManager()

        @JvmStatic
        fun getInstance(context: Context): ProfileManager = instance

        @JvmStatic
        fun get(context: Context, uuid: String?): VpnProfile? = instance.profiles[uuid]

        /** The stand-in records no connected profile, so there is nothing to clear. */
        @JvmStatic
        fun setConntectedVpnProfileDisconnected(context: Context) {}
    }
}
