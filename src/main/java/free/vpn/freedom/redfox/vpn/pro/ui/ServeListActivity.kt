/*
 * Shows a server picker screen with two tabs, free and premium, paged by a ViewPager2, plus a
 * large banner ad when one is configured. onCreate sets up the back link, starts the view model's
 * broadcast listening, loads the banner, then styles the TabLayout, attaches it to the pager and
 * bolds the tab labels. The bolding has to run after the mediator is attached, because the tab
 * views it walks are only created by attach(). Both the on-screen back link and the system back
 * action start HomeActivity.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.activity_server_tabed.*

class ServeListActivity : AppCompatActivity(){
    private var mItemTouchHelper: ItemTouchHelper? = null
    var serverNames: MutableList<String> = mutableListOf<String>()
    private val serverNameAdapter: ServerNameRecyclerAdapter by lazy { ServerNameRecyclerAdapter(this,serverNames,"null") }
    private val serverNameOpenVpnAdapter: ServerNameOpenVpnRecyclerAdapter by lazy { ServerNameOpenVpnRecyclerAdapter(this,serverNames) }
    val mainViewModel: MainViewModel by lazy { ViewModelProviders.of(this).get(MainViewModel::class.java) }
    val appConfig: AppConfig by lazy { AppConfig(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_tabed)
        findViewById<LinearLayout>(R.id.go_back).setOnClickListener {
            val intent = Intent(this,HomeActivity::class.java)
            startActivity(intent)
        }

        setupViewModelObserver()

        // The banner is loaded only when AppConfig supplies a non-null unit id; with no id the ad
        // container stays empty.
        val bannerId = appConfig.bannerPing
        if(bannerId != null)
            loadBannerAd(bannerId)

        val tabTextColor = ContextCompat.getColorStateList(this, android.R.color.white)
        tab_layout.setSelectedTabIndicatorColor(Color.WHITE)
        tab_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        tab_layout.setTabTextColors(tabTextColor)
        tab_layout.tabMode = TabLayout.MODE_FIXED
        tab_layout.isInlineLabel = true

        // Tab Layout & View Pager
        val adapter = TabsPagerAdapter(supportFragmentManager, lifecycle, 2)

        // The pager adapter is built for 2 pages, which matches the two positions the mediator's
        // when block labels, 0 for free and 1 for premium; any further position would get a tab
        // with no text or icon.
        tabs_viewpager.adapter = adapter
        tabs_viewpager.isUserInputEnabled = true

        // attach() creates one tab per adapter page and keeps the tab selection and the pager
        // position in step.
        TabLayoutMediator(tab_layout,tabs_viewpager,
            TabLayoutMediator.TabConfigurationStrategy{tab,position ->
                when (position) {
                    0 -> {
                        tab.text = "Free Server"
                        tab.setIcon(R.drawable.free)
                    }
                    1 -> {
                        tab.text = "Premium Server"
                        tab.setIcon(R.drawable.premium)
                    }
                }
            }).attach()

        // This is called after attach() so that the tab views it walks already exist.
        setCustomTabTitles()
    }
    // super.onBackPressed() finishes this screen first, and HomeActivity is then started as a new
    // activity rather than being returned to.
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this,HomeActivity::class.java)
        startActivity(intent)
    }

    private fun setupViewModelObserver() {
        mainViewModel.isRunning.observe(this, Observer {
            it?.let { v ->
            }
        })
        mainViewModel.startListenBroadcast()
    }

    private fun loadBannerAd(adId: String) {
        Log.i("webTag","onAdFailedToLoad: banner is $adId")
        // The adMobView container must be a RelativeLayout, because the cast below throws
        // otherwise; the AdView is built in code and added to it.
        val mAdView = findViewById<View>(R.id.adMobView)
        val adView = AdView(applicationContext)
        adView.adSize = AdSize.LARGE_BANNER
        adView.adUnitId = adId
        (mAdView as RelativeLayout).addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.i("webTag","onAdFailedToLoad: banner is failed $adError")
            }
            override fun onAdLoaded() {
                Log.i("webTag","onAdFailedToLoad: banner is loaded")
            }
            override fun onAdClicked() {
            }
            override fun onAdClosed() {
            }
            override fun onAdOpened() {
            }
        }
    }

    private fun setCustomTabTitles(){
        // The TabLayout's first child is the strip that holds one container view per tab. Each
        // TextView inside a container gets a bold typeface, and the icon views are left unchanged.
        var parent = tab_layout.getChildAt(0) as ViewGroup //for list of tab
        for(childIndex in 0 until parent.childCount){
            val tabContainer : ViewGroup  = parent.getChildAt(childIndex) as ViewGroup //Tab Container
            for (tabChildIndex in 0 until tabContainer.childCount){
                val tabChildView = tabContainer.getChildAt(tabChildIndex)
                if(tabChildView is TextView){
                    tabChildView.typeface = Typeface.DEFAULT_BOLD
                    //you can change other texts content like colors and other content
                }
            }
        }
    }

}
