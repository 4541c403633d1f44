package free.vpn.freedom.redfox.vpn.pro.dto

/**
 * One v2ray server as the config server sends it (the content of a web_service.ServerConfig).
 * free and preimum are "1" when the server is listed in that tab.
 */
data class ServerConfig(
    val remarks: String = "",
    val city: String? = null,
    val free: String = "0",
    val preimum: String = "0",
    val proxyOutbound: OutboundBean? = null
) {
    data class OutboundBean(
        val protocol: String = "vmess",
        val serverAddress: String? = null,
        val serverPort: Int? = null,
        val password: String? = null
    )
}
