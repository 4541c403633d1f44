/*
 * Holds the app id, one ad unit id per placement, and an open_time value, all as mutable strings.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class AdmobConfig(
    var app_id: String,
    var banner_main: String,
    var banner_ping: String,
    var interstitial_splash: String,
    var interstitial_connect: String,
    var interstitial_disconnect: String,
    var native_main: String,
    var native_close_dialog: String,
    var rewarded: String,
    var open_ad: String,
    var open_time: String
)
