/*
 * Groups nine mutable strings without defaults, so each constructor call must supply every value.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

data class MyBoxConfig(
    var default_server: String,
    var app_version: String,
    var ad_active: String,
    var ad_title: String,
    var ad_dec: String,
    var ad_button_link: String,
    var ad_button_title: String,
    var ad_img: String,
    var target_version: String,
)
