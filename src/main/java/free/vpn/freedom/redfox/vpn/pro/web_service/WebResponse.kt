/*
 * Bundles an AdmobConfig, a MyBoxConfig and a ServerConfig list; none of the three has a default.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class WebResponse(
    var admob: AdmobConfig,
    var myBox: MyBoxConfig,
    var servers: List<ServerConfig>
)
