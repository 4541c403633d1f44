/*
 * Pairs an ID string with a File string; both fields are mutable.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class FileOpenVpn(
    var ID : String,
    var File : String
)
