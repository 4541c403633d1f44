/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout activity_home (the compiler plugin
 * that made them is gone from current Kotlin): each property finds its view by id.
 */
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import free.vpn.freedom.redfox.vpn.pro.R

/**
 * Each read calls findViewById again and caches nothing, whereas the kotlinx.android.synthetic
 * plugin kept the views it found in a per-activity cache and looked there first.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.close_layout: View get() = findViewById(R.id.close_layout)
val Activity.ping_constrain: View get() = findViewById(R.id.ping_constrain)
val Activity.menu_layout: View get() = findViewById(R.id.menu_layout)
val Activity.share_nav: View get() = findViewById(R.id.share_nav)
val Activity.rate_nav: View get() = findViewById(R.id.rate_nav)
val Activity.setting_nav: View get() = findViewById(R.id.setting_nav)
val Activity.privacy_nav: View get() = findViewById(R.id.privacy_nav)
val Activity.about_nav: View get() = findViewById(R.id.about_nav)
val Activity.share_layout: View get() = findViewById(R.id.share_layout)
val Activity.faq_nav: View get() = findViewById(R.id.faq_nav)
val Activity.bt_ok: View get() = findViewById(R.id.bt_ok)
val Activity.bt_no: View get() = findViewById(R.id.bt_no)
val Activity.close_dialog_layout: View get() = findViewById(R.id.close_dialog_layout)
val Activity.method_layout: View get() = findViewById(R.id.method_layout)
val Activity.connection_layout: View get() = findViewById(R.id.connection_layout)
val Activity.openConnect: View get() = findViewById(R.id.openConnect)
val Activity.server_layout: View get() = findViewById(R.id.server_layout)
val Activity.usage_layout: View get() = findViewById(R.id.usage_layout)
val Activity.connection_txt: TextView get() = findViewById(R.id.connection_txt)
val Activity.ad_title_txt: TextView get() = findViewById(R.id.ad_title_txt)
val Activity.ad_dec_txt: TextView get() = findViewById(R.id.ad_dec_txt)
val Activity.method_name_txt: TextView get() = findViewById(R.id.method_name_txt)
val Activity.txt_server: TextView get() = findViewById(R.id.txt_server)
val Activity.ad_btn: Button get() = findViewById(R.id.ad_btn)
val Activity.ad_img: ImageView get() = findViewById(R.id.ad_img)
val Activity.method_img: ImageView get() = findViewById(R.id.method_img)
val Activity.iv_server_flag: ImageView get() = findViewById(R.id.iv_server_flag)
val Activity.center_off_img: ImageView get() = findViewById(R.id.center_off_img)
