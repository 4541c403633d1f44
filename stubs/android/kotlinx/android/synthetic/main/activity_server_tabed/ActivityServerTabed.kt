/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout activity_server_tabed (the
 * compiler plugin that made them is gone from current Kotlin): each property finds its view by id.
 */
package kotlinx.android.synthetic.main.activity_server_tabed

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import free.vpn.freedom.redfox.vpn.pro.R

val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
val Activity.tabs_viewpager: ViewPager2 get() = findViewById(R.id.tabs_viewpager)
