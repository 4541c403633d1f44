package free.vpn.freedom.redfox.vpn.pro

/**
 * Values shared by the connection screens: the time shown under the connect button while connected,
 * and the credentials that each OpenVPN profile carries.
 */
object Data {
    var StringCountDown = "00:00:00"
    var FileUsername = ""
    var FilePassword = ""
}
