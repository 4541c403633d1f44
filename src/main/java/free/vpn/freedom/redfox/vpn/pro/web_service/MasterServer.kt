/*
 * Groups nine mutable string fields; as a data class, equality compares every field.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class MasterServer(
    var id: String,
    var Type: String,
    var File: String,
    var IP: String,
    var City: String,
    var Country: String,
    var Signal: String,
    var Ping: String,
    var Vip: String
)
