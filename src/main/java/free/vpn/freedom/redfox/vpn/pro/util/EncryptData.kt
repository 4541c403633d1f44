package free.vpn.freedom.redfox.vpn.pro.util

import android.util.Base64

/**
 * The config server sends each .ovpn file as Base64 text; decrypt gives the file back, or null for
 * text that is not Base64.
 */
class EncryptData {
    fun decrypt(data: String): String? =
        try {
            String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
}
