/*
 * Backs a ViewPager2 with a FragmentStateAdapter: numberOfTabs sets how many pages exist, and
 * createFragment decides which fragment each one gets.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import free.vpn.freedom.redfox.vpn.pro.FreeServerFragment
import free.vpn.freedom.redfox.vpn.pro.PreimumServerFragment

/**
 * The server list's pages: the free servers first, then the premium ones.
 */
class TabsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val numberOfTabs: Int) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = numberOfTabs

    /**
     * Any position other than 0 gets a premium page, so a count above 2 repeats that page.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) FreeServerFragment() else PreimumServerFragment()
}
