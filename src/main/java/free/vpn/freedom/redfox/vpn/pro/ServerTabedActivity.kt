/*
 * Shows a two-page ViewPager2 of server lists beneath a styled tab bar. TabsPagerAdapter supplies
 * the pages, and TabLayoutMediator creates one tab per page and gives it a label and an icon.
 * setCustomTabTitles then makes the tab labels bold. This works only after attach() has created
 * the tab views.
 */
package free.vpn.freedom.redfox.vpn.pro

import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import free.vpn.freedom.redfox.vpn.pro.ui.TabsPagerAdapter

class ServerTabedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_tabed)
        findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(ContextCompat.getColor(this, android.R.color.white))
        findViewById<TabLayout>(R.id.tab_layout).apply {
            setBackgroundColor(ContextCompat.getColor(this@ServerTabedActivity,R.color.colorPrimary))
            setTabTextColors(ContextCompat.getColorStateList(this@ServerTabedActivity, android.R.color.white))
            tabMode = TabLayout.MODE_FIXED
            isInlineLabel = true
        }
        // The page count of 2 matches the two positions the mediator labels below; any further
        // position would get a tab with no text or icon.
        val tabsAdapter =TabsPagerAdapter(supportFragmentManager, lifecycle, 2)
        findViewById<ViewPager2>(R.id.tabs_viewpager).apply {
            adapter = tabsAdapter
            isUserInputEnabled = true
        }
        TabLayoutMediator(findViewById(R.id.tab_layout), findViewById(R.id.tabs_viewpager)) { tab, position ->
            if(position ==0){
                tab.text = "Free Server"
                tab.setIcon(R.drawable.ic_flag_unitedstates)
            }
            else if(position ==1){
                tab.text = "Premium Server"
                tab.setIcon(R.drawable.ic_flag_unitedarab)
            }

        }.attach()
        // Must stay after attach(), because before that call the tab strip holds no tab views to
        // restyle.
        setCustomTabTitles()

    }
    private fun setCustomTabTitles() {
        val tabLayout =findViewById<TabLayout>(R.id.tab_layout)
        // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab.
        // Only TextViews that sit directly inside a tab view are made bold; deeper ones are left
        // unchanged.
        val vgTab = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until vgTab.childCount) {
            val vgSubTab = vgTab.getChildAt(i) as ViewGroup
            for (j in 0 until vgSubTab.childCount) {
                val view = vgSubTab.getChildAt(j)
                if (view is TextView) {
                    view.setTypeface(Typeface.DEFAULT_BOLD)
                }
            }
        }
    }
}
