/*
 * Shows the selected server's name, address, flag and measured TCP delay, keeping a Lottie
 * animation in place of the details until an interstitial ad loads or, when a server config is
 * found, four seconds pass. onCreate reads the selected server id from the "MAIN" MMKV store and
 * resolves its config from the view model cache or MmkvManager. It then starts pingTest on an IO
 * coroutine and schedules main-thread callbacks that copy the shared ping string into the view.
 * The interstitial load callback stores the ad in connectInterstitial, and
 * loadConnectInterstitialAd then shows it. A banner is added when a unit id is configured, and the
 * close button returns to HomeActivity.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.tencent.mmkv.MMKV

import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import free.vpn.freedom.redfox.vpn.pro.util.Utils
import free.vpn.freedom.redfox.vpn.pro.viewmodel.MainViewModel

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PingActivity : AppCompatActivity() {
    val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the interstitial from onAdLoaded until it is shown; it is set to null when loading
     * fails and again once the ad is displayed.
     */
    private var connectInterstitial: InterstitialAd? = null
    val CONNECTED_SERVER_KEY = "CONNECTED_SERVER"
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    val appConfig: AppConfig by lazy {
        AppConfig(this)

    }
    @Volatile var ping = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ping)
        val pingLayout = findViewById<ConstraintLayout>(R.id.ping_layout)
        // The details start hidden behind the animation and are revealed either in onAdLoaded or
        // by the 4000 ms callback below, whichever runs first.
        pingLayout.visibility = View.GONE
        val pingLottie = findViewById<LottieAnimationView>(R.id.lottie_animation_ping)
        pingLottie.visibility = View.VISIBLE
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, appConfig.interstitialConnect, adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        connectInterstitial = interstitialAd
                        Log.i("webTag22", "onAdLoaded")
                        // Shows the ad as soon as it loads, then swaps the animation for the
                        // details underneath it.
                        loadConnectInterstitialAd()
                        val pingLayout = findViewById<ConstraintLayout>(R.id.ping_layout)
                        pingLayout.visibility = View.VISIBLE
                        val pingLottie = findViewById<LottieAnimationView>(R.id.lottie_animation_ping)
                        pingLottie.visibility = View.GONE
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.i("webTag22", loadAdError.message)
                        connectInterstitial = null
                    }
                })
        } catch (e: Exception) {
            Log.i("webTag22", " mInterstitial1 has a error $e")

        }

        mainStorage?.let { mmkv ->
            val it = mmkv.decodeString("SELECTED_SERVER") ?: return
            // Checks the in-memory cache first and decodes from MMKV only on a miss.
            val config = mainViewModel.serversCache.get(it) ?: MmkvManager.decodeServerConfig(it)
            config?.let {
                // The ping starts only when the outbound has both an address and a port; toInt
                // throws on a port string that is not numeric.
                it.proxyOutbound?.let {
                    it.serverAddress?.let { it1 ->
                        it.serverPort?.let { it2 ->
                            pingTest(
                                it1, it2.toInt()
                            )
                        }
                    }
                }
                val textServer = findViewById<TextView>(R.id.txt_server)
                textServer.setText(it.remarks)
                val textIp = findViewById<TextView>(R.id.txt_ip)
                textIp.setText(it.proxyOutbound?.serverAddress.toString())

                // For example, remarks "US" becomes "ic_flag_us"; the !! throws when remarks is
                // null.
                val target = it.remarks!!.lowercase(Locale.getDefault())
                val img = findViewById<ImageView>(R.id.iv_server_flag)
                // getImageId returns 0 when no drawable has that name.
                img.setImageResource(getImageId(this, "ic_flag_" + target))

                Handler(Looper.getMainLooper()).postDelayed({
                    val textPing = findViewById<TextView>(R.id.txt_ping)
                    textPing.setText(ping)
                }, 1500)
                Handler(Looper.getMainLooper()).postDelayed({
                    val pingLayout = findViewById<ConstraintLayout>(R.id.ping_layout)
                    pingLayout.visibility = View.VISIBLE
                    val pingLottie = findViewById<LottieAnimationView>(R.id.lottie_animation_ping)
                    pingLottie.visibility = View.GONE
                }, 4000)


            } ?: return  // without a server config nothing else is set up
            setupViewModelObserver()
            appConfig.bannerPing?.let {
                loadBannerAd(it)
            }
            val closeBtn  = findViewById<LinearLayout>(R.id.close_layout)
            closeBtn.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Opens HomeActivity with no transition animation and finishes this activity,
                    // so pressing back does not return to it.
                    startActivity(Intent(this@PingActivity,HomeActivity::class.java))
                    overridePendingTransition(0, 0)
                    finish()
                }
            })

        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onResume() {
        super.onResume()

    }
    fun pingTest(serverAddress: String, serverPort: Int) {
        val tcPingTestScope by lazy { CoroutineScope(Dispatchers.IO) }
        // Runs the blocking probe on the IO dispatcher; a result of 87 from Utils.tcping is stored
        // as "87 ms".
        tcPingTestScope.launch {
            val delay = Utils.tcping(serverAddress, serverPort).toLong()
            Log.i("webTag", "pingTest $serverAddress: is $delay")
            ping = "$delay ms"
        }

    }

    private fun setupViewModelObserver() {
        mainViewModel.isRunning.observe(this) { isRunning ->
            isRunning?.let {

            }
        }

        mainViewModel.startListenBroadcast()
    }

    private fun loadBannerAd(loadAd: String) {
        Log.i("webTag", "onAdFailedToLoad: banner is $loadAd")
        // The container in activity_ping must be a RelativeLayout, or the cast below throws
        // ClassCastException.
        val bannerContainer = findViewById<View>(R.id.adMobView)
        val adView = AdView(applicationContext)
        // MEDIUM_RECTANGLE is the standard 300x250 dp banner size.
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = loadAd
        (bannerContainer as RelativeLayout).addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.i("webTag", "onAdFailedToLoad: banner is loaded")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.i("webTag", "onAdFailedToLoad: banner is failed $adError")
            }

            override fun onAdOpened() {

            }


            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }
        }
    }

    fun loadConnectInterstitialAd() {
        // The callback is attached before show so that onAdShowedFullScreenContent can clear the
        // reference.
        if (connectInterstitial != null) {
            connectInterstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d("webTag", "The ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d("webTag", "The ad failed to show.")
                }
                override fun onAdShowedFullScreenContent() {
                    // Clearing the field on display means a later call to this method finds null
                    // and shows nothing.
                    connectInterstitial = null
                    Log.d("webTag", "The ad was shown.")
                }
            }
        }
        if (connectInterstitial != null) {
            connectInterstitial!!.show(this@PingActivity)
        }
    }
    private fun getImageId(context: Context, imageName: String): Int {
        // Looks up the identifier by the type-qualified name "drawable/..." in this app's package;
        // the result is 0 when nothing matches.
        return context.resources.getIdentifier("drawable/$imageName", null, context.packageName)
    }

}
