/*
 * Holds one server record as ten mutable String fields, each with a default, so an instance can be
 * built without arguments.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class ServerOpenVpn(
    var ID: String = "",
    var FileID: String = "",
    var City: String = "",
    var Country: String = "",
    var Image: String = "",
    var IP: String = "",
    var Active: String = "",
    var Signal: String = "",
    var Ping: String = "",
    var MultipleServer: String = ""
)
