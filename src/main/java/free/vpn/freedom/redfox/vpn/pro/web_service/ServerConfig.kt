/*
 * Groups four mutable string fields, each required by the constructor.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class ServerConfig(
    var id: String,
    var stream: String,
    var best: String,
    var content: String
)
