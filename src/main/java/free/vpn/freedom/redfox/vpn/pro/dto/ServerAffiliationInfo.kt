package free.vpn.freedom.redfox.vpn.pro.dto

/**
 * A server's last measured delay; 0 means not measured.
 */
data class ServerAffiliationInfo(var testDelayMillis: Long = 0L) {
    val testDelayString: String
        get() = if (testDelayMillis == 0L) "" else "${testDelayMillis}ms"
}
