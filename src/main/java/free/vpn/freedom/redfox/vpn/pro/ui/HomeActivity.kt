/*
 * Runs the app's main screen: a navigation drawer, a connect button, ad slots, and one of three
 * connection methods chosen by appConfig.connectionMethod ("openvpn", "v2ray" or "proxy"). For
 * V2Ray and proxy, a click goes through pressConnectionButton, which starts V2RayServiceManager or
 * shows a confirmation panel before stopping Utils.stopVService. For OpenVPN, a click goes through
 * connectionBTN. start_vpn parses a config text into a VpnProfile, saves it with ProfileManager
 * and launches LaunchVPN, and stop_vpn stops the tunnel through the binder kept in mService.
 * onResume must run before any OpenVPN connect, because it loads File and City from config, binds
 * OpenVPNService and registers the VpnStatus listeners. onPause and onStop undo the binding and
 * the listeners. Progress is shared through static fields on App and on this class's companion.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.App
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import free.vpn.freedom.redfox.vpn.pro.Data
import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.service.V2RayServiceManager
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.EncryptData
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import free.vpn.freedom.redfox.vpn.pro.util.Utils
import free.vpn.freedom.redfox.vpn.pro.viewmodel.MainViewModel

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import me.drakeet.support.toast.ToastCompat

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both VpnStatus listener interfaces, so the OpenVPN core can call updateState,
 * setConnectedVPN and updateByteCount. Registration happens in onResume and removal in onStop, so
 * callbacks only arrive between those two.
 */
class HomeActivity : AppCompatActivity(), VpnStatus.ByteCountListener, VpnStatus.StateListener {
    lateinit var methodAnim: Animation
    lateinit var sharedPreferences: SharedPreferences
    lateinit var threadShadow: Thread
    /**
     * Becomes true only in updateState, on the CONNECTED or NOPROCESS state. Until then the close
     * dialog's OK button only dismisses the dialog.
     */
    var enableConnectButton = false
    lateinit var threadOpen: Thread
    /**
     * Overwritten in onCreate from appConfig.firstConnect, where a null config value counts as
     * false.
     */
    var firstConnect = true
    /**
     * Set in onResume from the selected V2Ray server's flags, and kept unchanged when the server
     * has neither flag. The connect click only asks for a reward while this is "preimum".
     */
    var serverType = "free"

    /**
     * Key in the APP_PREF preferences that changeServer compares against the selected server to
     * decide whether a running service must stop.
     */
    val CONNECTED_SERVER_KEY = "CONNECTED_SERVER"
    val TAG = "webTag"
    /**
     * Written on the UI thread by updateByteCount.
     */
    var downloadByte: Long = 0

    /**
     * Built by start_vpn and reassigned from ProfileManager in start_vpn and stop_vpn. Reading it
     * before either of those has assigned it throws.
     */
    lateinit var vp: VpnProfile
    lateinit var pm: ProfileManager
    var cp: ConfigParser? = null
    /**
     * Working reader state for start_vpn. Both are reset to null at the start of every call before
     * being rebuilt from the config text.
     */
    var inputStream: InputStream? = null
    var bufferedReader: BufferedReader? = null
    /**
     * Set once in onCreate. start_vpn builds its per-day connection counter key from this string.
     */
    var TODAY: String? = null
    val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this)[MainViewModel::class.java]
    }
    /**
     * Both stores are opened in multi-process mode, so other processes of the app read and write
     * the same values.
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE) }
    internal val mainStorage by lazy {
        MMKV.mmkvWithID(
            MmkvManager.ID_MAIN,
            MMKV.MULTI_PROCESS_MODE
        )
    }
    internal val appConfig by lazy { AppConfig(this) }
    /**
     * Only used in showCloseDialog, where cancel() sits inside a catch. That catch also swallows
     * the exception raised when this lateinit field was never assigned.
     */
    lateinit var connectionTimer: CountDownTimer
    /**
     * Filled asynchronously by pingTest as the number plus " ms"; a result of 42 becomes "42 ms".
     */
    var ping = ""
    /**
     * Loaded in onCreate and shown by loadDisconnectInterstitialAd. It is set back to null once
     * shown, so the same ad cannot appear twice.
     */
    private var disconnectInterstitial: InterstitialAd? = null
    /**
     * Blocks pressConnectionButton while the disconnect confirmation panel is pending.
     */
    var isButtonClickable = true

    /**
     * Set only by the reward listener in showReward.
     */
    var isGetRewarded = false
    var rewardedAdLoaded = false

    /**
     * Cleared when its ad is shown. While it is null, loadConnectInterstitialAd does nothing.
     */
    internal var connectInterstitial: InterstitialAd? = null
    /**
     * When non-null, showReward shows this ad; otherwise showReward connects without a reward.
     * loadAdmobReward hands the load result to RewardedLoadCallback, which is constructed with
     * this activity.
     */
    internal var mRewardedAd: RewardedAd? = null


    /**
     * Wires every view listener and starts the ad loads. The last block runs only one
     * method-specific setup, so the screen observes either the OpenVPN thread or the view model,
     * never both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        sharedPreferences = getSharedPreferences("APP_PREF", Context.MODE_PRIVATE)

        MobileAds.initialize(this)

        //admob native
        appConfig.nativeMain?.let { loadNativeAdMain(it) }
        // The language is fixed here, so setLanguage always takes its English, left-to-right
        // branch.
        val deviceLanguage = "en"
        setLanguage(deviceLanguage)

        firstConnect = appConfig.firstConnect == true
        Log.i(TAG, "onCreate: go to ping is ${GO_TO_PING}")

        // No locale is passed to the formatter, so the abbreviated month name follows the device's
        // default locale. The per-day keys in start_vpn therefore change if that locale changes.
        val instance = Calendar.getInstance()
        val time = instance.time
        val formatter = SimpleDateFormat("dd-MMM-yyyy")
        TODAY = formatter.format(time)

        run {
            try {
                val adRequest = AdRequest.Builder().build()

                // A successful load only fills disconnectInterstitial. A failed load, or an
                // exception caught below, leaves it null, and the later show call then does
                // nothing.
                InterstitialAd.load(this,appConfig.interstitialDisconnect, adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            disconnectInterstitial = interstitialAd
                            Log.i("webTag22", "onAdLoaded")
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Log.i("webTag22", loadAdError.message)
                            disconnectInterstitial = null
                        }
                    })
            } catch (e: Exception) {
                Log.i("webTag22", " mInterstitial1 has a error ${e}")
            }

        }
        // rewardedAdLoaded starts false on every new instance, so this branch runs once per
        // onCreate. The flag is set before the load begins.
        if(!rewardedAdLoaded){
            Log.i(TAG, "run: rewarded ad reload is run")
            rewardedAdLoaded = true
            loadAdmobReward()
        }
        close_layout.setOnClickListener {
            ping_constrain.setVisibility(View.GONE)
        }

        menu_layout.setOnClickListener {
            if (drawer_layout.isDrawerVisible(GravityCompat.START)) {
                drawer_layout.closeDrawer(GravityCompat.START)
            } else {
                drawer_layout.openDrawer(GravityCompat.START)
            }

        }

        share_nav.setOnClickListener {
            drawer_layout.closeDrawer(GravityCompat.START)

            // Builds a plain-text share intent with this package's store page appended to the
            // message, and lets the user pick the target app.
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")

            //download link
            var shareBody = "Best VPN app download now. "
            shareBody += "https://play.google.com/store/apps/details?id=" + applicationContext.packageName

            val shareSub = "Share App"
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(intent, "Share via"))
        }

        rate_nav.setOnClickListener {
            drawer_layout.closeDrawer(GravityCompat.START)

            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
                )
            )
        }

        setting_nav.setOnClickListener {
            drawer_layout.closeDrawer(GravityCompat.START)

            startActivity(Intent(this, SettingUi::class.java))

        }

        privacy_nav.setOnClickListener {
            drawer_layout.closeDrawer(GravityCompat.START)

            val url = "https://privacy.example/policy.html"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        about_nav.setOnClickListener {
            drawer_layout.closeDrawer(GravityCompat.START)
            showAboutDialog()
        }

        share_layout.setOnClickListener {
            showSelectMethod()
        }
        faq_nav.setOnClickListener {
            val intent = Intent(this, FaqActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
            drawer_layout.closeDrawer(GravityCompat.START)
        }
        // Confirms a pending disconnect: it stops the V2Ray service and unlocks the button that
        // pressConnectionButton locked.
        bt_ok.setOnClickListener {
            Utils.stopVService(this)
            close_dialog_layout.visibility = View.GONE
            isButtonClickable = true
        }
        // Cancels the disconnect. The label is set to "STOP" because the connection keeps running.
        bt_no.setOnClickListener {
            close_dialog_layout.visibility = View.GONE
            connection_txt.text = "STOP"
            isButtonClickable = true
        }

        method_layout.setOnClickListener {
            showSelectMethod()
        }
        // Dispatches on the current method. For "v2ray" and "proxy", the reward path runs only
        // when the server is "preimum" and isRunning is exactly false; a null isRunning value goes
        // to pressConnectionButton. Any other method string does nothing.
        connection_layout.setOnClickListener {

            if (appConfig.connectionMethod == "openvpn") {
                Log.i(TAG, "onCreate: openvpn is connecting")
                connectionBTN()
            } else if (appConfig.connectionMethod == "v2ray" || appConfig.connectionMethod == "proxy") {
                Log.i(TAG, "onCreate: v2ray is connecting")
                Log.i(TAG, "onCreate: v2ray server type is ${serverType}")


                if (serverType == "preimum" && mainViewModel.isRunning.value == false) {
                    showReward()
                } else {
                    pressConnectionButton()
                }

            }

        }
        openConnect.setOnClickListener {
            connectionBTN()
        }
        server_layout.setOnClickListener {
            startActivity(Intent(this, ServeListActivity::class.java))
        }
        ad_title_txt.text = appConfig.adTitle
        ad_dec_txt.text = appConfig.adDec
        ad_btn.text = appConfig.adButtonTitle
        // Glide is given the application context, so this image request is tied to the application
        // rather than to this activity's lifecycle.
        Glide.with(this.applicationContext).load(appConfig.adImg).into(ad_img)
        Log.i(TAG, "PREF_SPEED_ENABLED: ${settingsStorage?.decodeBool("pref_speed_enabled")}")
        methodAnim = AnimationUtils.loadAnimation(this@HomeActivity, R.anim.connect_anim_fast)
        method_img.setAnimation(methodAnim)
        // Exactly one of the three branches runs. OpenVPN starts OpenVpnUiThread on a new thread,
        // while v2ray and proxy observe isRunning and start the view model's broadcast listener.
        if (appConfig.connectionMethod == "openvpn") {
            setupOpenVpnUi()
            method_img.setImageResource(R.drawable.openvpn)
            method_name_txt.text = "OPEN VPN"
        } else if (appConfig.connectionMethod == "v2ray") {
            setupViewModelObserver()
            method_img.setImageResource(R.drawable.shadow)
            method_name_txt.text = "V2RAY"
        } else if (appConfig.connectionMethod == "proxy") {
            setupViewModelObserver()
            method_img.setImageResource(R.drawable.proxy)
            method_name_txt.text = "PROXY"
        }

        val language = Locale.getDefault()
        val languageName = language.displayLanguage
        Log.i(TAG, "onCreate: language name is ${languageName}")

    }

    /**
     * Each resume refreshes the selected V2Ray server, reloads the OpenVPN details from config and
     * binds OpenVPNService. The early returns for a missing server or config skip both the config
     * load and the bind.
     */
    override fun onResume() {
        // Auto connect presses the connect button once, after the launcher has opened this screen.
        if (FROM_SPLASH && appConfig.autoConnect == true) {
            // post defers the click until after onResume has returned, so the server and binding
            // work below has already run when the button is pressed.
            Handler(Looper.getMainLooper()).post { FROM_SPLASH = false; connection_layout.performClick() }
        }
        if (appConfig.connectionMethod == "v2ray" || appConfig.connectionMethod == "proxy") {
            val selectedServer = mainStorage?.decodeString("SELECTED_SERVER") ?: return super.onResume()
            // The view model's in-memory cache is checked first; MMKV decoding only happens on a
            // cache miss.
            val serverConfig = mainViewModel.serversCache[selectedServer]
                ?: MmkvManager.decodeServerConfig(selectedServer)

            if (serverConfig == null) {
                return super.onResume()
            }
            txt_server.text = serverConfig.remarks
            // The lowercased remarks form the flag drawable name: remarks "Germany" gives
            // "ic_flag_germany". remarks must be non-null here, or the assertion throws.
            var serverCase = serverConfig.remarks!!.lowercase()

            // free is tested first, so a server flagged both free and preimum counts as "free".
            if (serverConfig.free == "1") {
                serverType = "free"
            } else if (serverConfig.preimum == "1") {
                serverType = "preimum"
            }

            iv_server_flag.setImageResource(
                getImageId(
                    this,
                    "ic_flag_" + serverCase
                )
            )
            // Coming from the splash screen skips changeServer. FROM_SPLASH is cleared right
            // after, so every later resume runs the server-change check.
            if(!FROM_SPLASH) {
                changeServer()
            }
            FROM_SPLASH = false
        }

        // All four config values must be non-null, or the assertions throw before the service bind
        // below. File holds what EncryptData.decrypt returns for the stored openVpnFile.
        val ed = EncryptData()
        FileID = appConfig.openVpnFileId!!
        File = ed.decrypt(appConfig.openVpnFile!!)!!
        City = appConfig.openVpnCity!!
        Image = appConfig.openVpnImage!!

        try {
            // These registrations pair with the removals in onStop, and the bind pairs with the
            // unbind in onPause.
            VpnStatus.addStateListener(this)
            VpnStatus.addByteCountListener(this)
            val intent = Intent(this, OpenVPNService::class.java)
            intent.action = OpenVPNService.START_SERVICE
            // BIND_AUTO_CREATE creates the service if it is not running. The binder reaches
            // mService through mConnection.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            Log.i(TAG, "onResume: exp is ${e}")
        }

        super.onResume()
    }

    /**
     * Placeholders until onResume copies the OpenVPN values from config. City also labels the
     * "Connecting to" text on the V2Ray path.
     */
    var FileID = "NULL"
    var File = "NULL"
    var City = "NULL"
    var Image = "NULL"
    private var isGettingServer = false

    /**
     * Keeps mService in step with the binding. stop_vpn only calls stopVPN and removes the profile
     * while this holds a connected binder.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mService = null
        }
    }


    override fun onPause() {
        Log.i("webTag", "onPause: is run")
        // onResume may have returned before binding, or the bind may have failed.
        try {
            unbindService(mConnection)
        } catch (e: IllegalArgumentException) {
            Log.i(TAG, "onPause: not bound")
        }
        super.onPause()

    }


    var mService: IOpenVPNServiceInternal? = null
    /**
     * Moving the task back keeps this activity alive instead of finishing it when the drawer is
     * closed.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * With no selected server, or an empty one, this returns without a toast and without starting
     * anything.
     */
    internal fun startV2Ray() {

        val selectedServer = mainStorage?.decodeString("SELECTED_SERVER")
        if (selectedServer.isNullOrEmpty()) {
            return
        }
        ToastCompat.makeText(
            this,
            R.string.toast_services_start,
            Toast.LENGTH_SHORT
        ).show()
        // The first "connected" report after a start opens the ping screen.
        GO_TO_PING = 1
        V2RayServiceManager.startV2Ray(this)

    }

    /**
     * A missing CONNECTED_SERVER entry reads as "", so any selection counts as changed. For
     * example, selected "a" and connected "b" lead to a stop 500 ms later if the service is still
     * running; isRunning must hold a value by then, or the assertion throws.
     */
    private fun changeServer() {
        // Get the selected server from mainStorage

        val selectedServer = mainStorage?.decodeString("SELECTED_SERVER") ?: return

        // Retrieve the server recorded as connected
        val connectedServer = sharedPreferences.getString(CONNECTED_SERVER_KEY, "")

        Log.i(TAG, "selectedServer: " + selectedServer)
        Log.i(TAG, "connectedServer: " + connectedServer)

        // Check if the selected server is different from the connected server
        if (selectedServer != connectedServer) {
            // Stop the running service after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                if (mainViewModel.isRunning.value!!) {
                    Utils.stopVService(this)
                    Log.i(TAG, "isRunning: " + mainViewModel.isRunning.value)

                }
            }, 500)
        }
    }

    private fun setupViewModelObserver() {

        // The observer is bound to this activity's lifecycle, so LiveData stops delivering to it
        // once the activity is destroyed.
        mainViewModel.isRunning.observe(this, ViewModelObserver(this))
        mainViewModel.startListenBroadcast()
    }

    private fun setupOpenVpnUi() {
        threadOpen = Thread(OpenVpnUiThread(this))
        threadOpen.start()
    }


    private fun showAboutDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_about)
        dialog.setCancelable(true)
        val lp = android.view.WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        // Falls back to a fixed version label when the package lookup fails.
        var versionName: String? = null
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = "1.0.2";
        }
        dialog.findViewById<TextView>(R.id.dialog_version).text = "Version ${versionName}"
        dialog.show()
        // The copied layout params are applied after show(), stretching the dialog to fill the
        // screen.
        dialog.window!!.attributes = lp
    }

    /**
     * Each call builds a new loader. The native ad is bound to the my_template view in the load
     * listener, and onAdLoaded makes that view visible. A failed load only logs, leaving the view
     * as it was.
     */
    private fun loadNativeAdMain(nativeAdID: String) {
        Log.i("webTag", "loadNativeAdMain: ${nativeAdID}")
        val adLoader = AdLoader.Builder(this, nativeAdID)
            .forNativeAd(
                OnNativeAdLoadedListener { nativeAd ->

                    val background = ColorDrawable(0xFF0D0D0D.toInt())
                    val styles =
                        NativeTemplateStyle.Builder().withMainBackgroundColor(background).build()

                    val template = findViewById<TemplateView>(R.id.my_template)
                    template.setStyles(styles)
                    template.setNativeAd(nativeAd)
                }).withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.i("webTag", "loadNativeAdMain:adError ${adError}")

                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    val template = findViewById<TemplateView>(R.id.my_template)
                    template.setVisibility(View.VISIBLE)
                    Log.i("webTag", "loadNativeAdMain: adloaded")
                }
            }).build()


        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Follows the same steps as loadNativeAdMain, with a white background and the closeAdmobNative
     * view. pressConnectionButton calls it on every disconnect request when nativeClose is
     * configured.
     */
    private fun loadNativeAdClose(nativeAdID: String) {
        Log.i("webTag33", "loadNativeAdClose: ${nativeAdID}")
        val adLoader = AdLoader.Builder(this, nativeAdID)
            .forNativeAd(
                OnNativeAdLoadedListener { nativeAd ->

                    val background = ColorDrawable(Color.WHITE)
                    val styles =
                        NativeTemplateStyle.Builder()
                            .withMainBackgroundColor(background)

                            .build()

                    val template = findViewById<TemplateView>(R.id.closeAdmobNative)
                    template.setStyles(styles)
                    template.setNativeAd(nativeAd)

                }).withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.i("webTag33", "onAdFailedToLoad: ${adError}")

                }


                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.i("webTag33", "onAdLoaded:")
                    val template = findViewById<TemplateView>(R.id.closeAdmobNative)
                    template.setVisibility(View.VISIBLE)
                }
            }).build()


        adLoader.loadAd(AdRequest.Builder().build())

    }

    /**
     * Attaches the callbacks, then shows the ad. While disconnectInterstitial is null both calls
     * do nothing, so a second disconnect shows nothing unless another ad has been assigned.
     */
    private fun loadDisconnectInterstitialAd() {
        disconnectInterstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("webTag", "The ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d("webTag", "The ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                disconnectInterstitial = null
                Log.d("webTag", "The ad was shown.")
            }
        })
        disconnectInterstitial?.show((this@HomeActivity))

    }


    /**
     * getIdentifier returns 0 when no drawable with that name exists in this package.
     */
    private fun getImageId(context: Context, imageName: String): Int {
        return context.resources.getIdentifier(
            "drawable/" + imageName,
            null,
            context.packageName
        )
    }


    /**
     * Each call creates a new IO scope. The result is written to ping from a background thread, so
     * readers see the previous value until the test finishes.
     */
    fun pingTest(serverAddress: String, serverPort: Int) {
        val tcpingTestScope by lazy { CoroutineScope(Dispatchers.IO) }
        tcpingTestScope.launch {
            val ping = Utils.tcping(serverAddress, serverPort)

            Log.i("webTag", "pingTest ${serverAddress}: is ${ping}")

            this@HomeActivity.ping = ping.toString() + " ms"
        }
    }

    /**
     * Runs the system ping binary with three packets and reads its whole output. An empty output,
     * any exception, or an unparsable summary returns "-1ms".
     */
    fun ping(url: String): String {
        try {
            val command = "/system/bin/ping -c 3 $url"
            val process = Runtime.getRuntime().exec(command)
            process.inputStream.bufferedReader().use { bufferedReader ->
                val pingOutput = bufferedReader.readText()
                if (pingOutput.isBlank()) {
                    return "-1ms"
                }
                val markerIndex = pingOutput.indexOf("min/avg/max/mdev")
                // Skips the marker plus the three characters " = " after it. For the summary
                // "min/avg/max/mdev = 12.345/15.6/20.1/2.3 ms", value[0] is "12.345", which is
                // truncated to "12ms". If the marker is absent, indexOf is -1 and parsing starts
                // at offset 18 of the output.
                val times = pingOutput.substring(markerIndex + 19)
                val value = times.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // A first field of 10 or more characters is rejected, and a field that is not a
                // number throws into the catch. Both cases end in "-1ms".
                if (value.isNotEmpty() && value[0].length < 10) {
                    return value[0].toFloat().toInt().toString() + "ms"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "-1ms"
    }


    /**
     * Sets the locale first, then the layout direction. "ar", "fa", "ru" and "tr" take their own
     * locale's direction, and every other code takes English's left-to-right direction.
     */
    fun setLanguage(language: String) {
        val locale = Locale(language)
        val config = resources.configuration
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val config = resources.configuration
            when (language) {
                "ar" -> config.setLayoutDirection(Locale("ar"))
                "fa" -> config.setLayoutDirection(Locale("fa"))
                "ru" -> config.setLayoutDirection(Locale("ru"))
                "tr" -> config.setLayoutDirection(Locale("tr"))
                else -> config.setLayoutDirection(Locale.ENGLISH)
            }
            resources.updateConfiguration(config, resources.displayMetrics)
        }


    }

    private fun animateConnectionButton() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.scale)
        connection_layout.setAnimation(animation)
    }

    /**
     * Attaches callbacks and shows connectInterstitial. When it is null, nothing happens.
     */
    fun loadConnectInterstitialAd() {
        connectInterstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("webTag", "The ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d("webTag", "The ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                connectInterstitial = null
                Log.d("webTag", "The ad was shown.")
            }
        })
        connectInterstitial?.show((this@HomeActivity))

    }

    /**
     * While connected, the button locks itself, shows the disconnect interstitial and the close
     * native ad, and reveals the confirmation panel one second later. bt_ok or bt_no then finish
     * the flow. While disconnected, it starts V2Ray, first asking for VPN permission in VPN mode.
     */
    private fun pressConnectionButton() {
        // isButtonClickable is false while the disconnect confirmation is pending. bt_ok and bt_no
        // set it back to true.
        if(!isButtonClickable)
        {
            return;
        }
        if (mainViewModel.isRunning.value == true) {
            animateConnectionButton()
            isButtonClickable = false
            loadDisconnectInterstitialAd()
            appConfig.nativeClose?.let { loadNativeAdClose(it) }
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    close_dialog_layout.visibility = View.VISIBLE

                }
            }, 1000) // 1000 milliseconds = 1 second


        } else {

            // A missing pref_mode setting counts as "VPN", so VPN permission is checked by
            // default. Any other mode starts V2Ray directly, without the permission step.
            val mode = settingsStorage?.decodeString("pref_mode") ?: "VPN"

            if (mode == "VPN") {
                animateConnectionButton()

                // prepare returns null when this app already holds VPN permission. A non-null
                // intent is the system consent screen.
                val intent = VpnService.prepare(this)
                if (intent == null) {

                    startV2Ray()
                    connection_txt.text = "Connecting to " + City
                    txt_server.setTextColor(Color.parseColor("#908ea8"))
                    center_off_img.setImageResource(R.drawable.off_connected)
                    usage_layout.visibility = View.INVISIBLE


                } else {
                    // The consent result arrives in onActivityResult, which only calls startV2Ray.
                    // The label and icon changes made in the branch above are not repeated there.
                    startActivityForResult(intent, REQUEST_CODE_VPN_PREPARE)
                }

            }else{
                animateConnectionButton()
                startV2Ray()
                connection_txt.text = "Connecting to " + City
                txt_server.setTextColor(Color.parseColor("#908ea8"))
                center_off_img.setImageResource(R.drawable.off_connected)
                usage_layout.visibility = View.INVISIBLE

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user granted the VPN permission on the consent screen, so the connection starts.
        if (requestCode == REQUEST_CODE_VPN_PREPARE && resultCode == RESULT_OK) {
            startV2Ray()
        }
    }

    /**
     * Returns true only when an active network exists and reports it is connected. An exception is
     * logged and gives false.
     */
    @SuppressLint("HardwareIds")
    fun isInternetAvailable(): Boolean {

        var conn = false
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isConnected) {
                conn = true
            }
        } catch (ex: Exception) {
            Log.e("isInternetAvailable:", ex.toString())
        }

        return conn
    }


    /**
     * The settings buttons launch from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. Retry opens a fresh HomeActivity without a transition and
     * closes the dialog.
     */
    private fun showNetworkDisabled() {
        val dialog = Dialog(this, R.style.CustomAlertDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_network_disabled)
        dialog.setCancelable(true)
        val lp = android.view.WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val mobileButton = dialog.findViewById<View>(R.id.bt_mobile) as AppCompatButton
        mobileButton.setOnClickListener {
            val intent = Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }
        val wifiButton = dialog.findViewById<View>(R.id.bt_wifi) as AppCompatButton
        wifiButton.setOnClickListener {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }

        val retryButton = dialog.findViewById<View>(R.id.bt_retry) as AppCompatButton
        retryButton.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
            dialog.dismiss()
        }
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Marks the current method in the dialog. Each button saves the new method, opens the next
     * screen, then stops both the OpenVPN tunnel and the V2Ray service. The v2ray and proxy
     * buttons pass the running state to SettingsActivity and record which home mode was left in
     * perviousActivity.
     */
    private fun showSelectMethod() {
        val dialog = Dialog(this, R.style.SelectMethodAlertDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select_method)
        dialog.setCancelable(true)
        val lp = android.view.WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (appConfig.connectionMethod == "v2ray") {
            dialog.findViewById<View>(R.id.img_shadow).visibility = View.VISIBLE
        } else if (appConfig.connectionMethod == "openvpn") {
            dialog.findViewById<View>(R.id.img_openvpn).visibility = View.VISIBLE
        } else if (appConfig.connectionMethod == "proxy") {
            dialog.findViewById<View>(R.id.img_proxy).visibility = View.VISIBLE
        }


        val v2rayButton = dialog.findViewById<View>(R.id.bt_shadow) as AppCompatButton
        v2rayButton.setOnClickListener {
            appConfig.connectionMethod = "v2ray"
            val intent = Intent(this, SettingsActivity::class.java).putExtra(
                "isRunning",
                mainViewModel.isRunning.value == true
            )
            startActivity(intent)
            overridePendingTransition(0, 0)
            appConfig.perviousActivity = "HomeActivityV2ray"
            dialog.dismiss()
            stop_vpn()
            Utils.stopVService(this)


        }
        val openVpnButton = dialog.findViewById<View>(R.id.bt_openvpn) as AppCompatButton
        openVpnButton.setOnClickListener {
            appConfig.connectionMethod = "openvpn"
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
            dialog.dismiss()
            stop_vpn()
            Utils.stopVService(this)

        }

        val proxyButton = dialog.findViewById<View>(R.id.bt_proxy) as AppCompatButton
        proxyButton.setOnClickListener {
            appConfig.connectionMethod = "proxy"
            val intent = Intent(this, SettingsActivity::class.java).putExtra(
                "isRunning",
                mainViewModel.isRunning.value == true
            )
            startActivity(intent)
            overridePendingTransition(0, 0)
            appConfig.perviousActivity = "HomeActivityProxy"
            dialog.dismiss()
            stop_vpn()
            Utils.stopVService(this)

        }

        dialog.show()
        dialog.window!!.attributes = lp
    }


    /**
     * Returns true when any network whose type name is WIFI or MOBILE, ignoring case, reports
     * connected. An exception ends the scan, and the flags found up to that point decide the
     * result.
     */
    internal fun hasInternetConnection(): Boolean {
        var isMobileAvailable = false
        var isWifiAvailable = false

        try {
            val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfoList = connManager.getAllNetworkInfo()
            for (ni in networkInfoList) {
                if (ni.getTypeName().equals("WIFI", ignoreCase = true)) {
                    if (ni.isConnected) isWifiAvailable = true
                }
                if (ni.getTypeName().equals("MOBILE", ignoreCase = true)) {
                    if (ni.isConnected) isMobileAvailable = true
                }
            }
        } catch (e: java.lang.Exception) {
            val bundle = Bundle()
            bundle.putString("device_id", App.device_id)
            bundle.putString("exception", "MA10" + e)

        }

        return isWifiAvailable || isMobileAvailable;
    }


    /**
     * OK only acts after updateState has set enableConnectButton. It then stops the tunnel, resets
     * the stored connection time once that time reaches 20, sets App.ShowDailyUsage and clears
     * App.isStart. No is handled by CloseDialogListener, which is given the dialog.
     */
    @SuppressLint("MissingPermission")
    internal fun showCloseDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_close)
        dialog.setCancelable(true)
        val lp = android.view.WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val okButton = dialog.findViewById<View>(R.id.bt_ok) as AppCompatButton
        okButton.setOnClickListener {


            if (enableConnectButton) {


                try {
                    stop_vpn()

                    try {
                        connectionTimer.cancel()
                    } catch (e: Exception) {
                    }
                    val handler = Handler()
                    handler.postDelayed(Runnable { }, 500)

                    val handler2 = Handler()
                    handler2.postDelayed(Runnable { }, 1000)

                    val settingsData = getSharedPreferences("settings_data", Context.MODE_PRIVATE)
                    // connection_time is stored as a string and must parse as a long. For example,
                    // "25" is rewritten as "0", while "19" is left alone. A non-numeric value
                    // throws into the outer catch, which skips the App.ShowDailyUsage update.
                    val TIME = settingsData.getString("connection_time", "0")
                    val timeVal = java.lang.Long.parseLong(TIME!!)
                    if (timeVal >= 20) {

                        val editor1 = settingsData.edit()
                        editor1.putString("connection_time", "0")
                        editor1.apply()
                        val status = settingsData.getString("rate", "false")
                        if (status == "false") {
                            val handler3 = Handler()
                            handler3.postDelayed(Runnable { }, 500)
                        }
                    }

                    App.ShowDailyUsage = true

                } catch (e: Exception) {
                    val bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA6$e")

                }

                App.isStart = false


            }
            dialog.dismiss()
        }

        val noButton = dialog.findViewById<View>(R.id.bt_no) as AppCompatButton
        noButton.setOnClickListener(CloseDialogListener(dialog))


        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Counts the connection, turns the config text into a VpnProfile named after the device model,
     * excludes the apps listed in the config, saves the profile and starts LaunchVPN with its
     * uuid. Each step has its own catch, so a failed step lets later steps run on whatever state
     * is left.
     */
    @SuppressLint("MissingPermission")
    internal fun start_vpn(vpn_data: String?) {


        Log.i(TAG, "start_vpn: vpnfile length is :" + vpn_data?.length)

        // Two counters are bumped on every call. If today's count was 4 and the total 30, they
        // become 5 and 31.
        val todayConnectionsKey = TODAY + "_connections"

        val sharedPreferences = getSharedPreferences("daily_usage", Context.MODE_PRIVATE)
        var todayVal = sharedPreferences.getLong(todayConnectionsKey, 0)
        var totalVal = sharedPreferences.getLong("total_connections", 0)

        var editor = sharedPreferences.edit()
        editor.putLong(todayConnectionsKey, todayVal + 1)
        editor.putLong("total_connections", totalVal + 1)
        editor.apply()

        val bundle = Bundle()
        bundle.putString("device_id", App.device_id)
        bundle.putString("city", City)

        // 1 marks a start in progress. updateState later sets 2 on CONNECTED and 0 on NOPROCESS,
        // and stop_vpn sets 0.
        App.connection_status = 1


        try {
            try {

                inputStream = null
                bufferedReader = null


                // A null vpn_data throws here and leaves inputStream null. The reader and parser
                // steps below then fail inside their own catches.
                inputStream =
                    ByteArrayInputStream(vpn_data!!.toByteArray(Charset.forName("UTF-8")))
            } catch (e: Exception) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA11$e")

            }

            try {
                bufferedReader = BufferedReader(InputStreamReader(inputStream))
            } catch (e: Exception) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA12$e")

            }

            cp = ConfigParser()
            try {
                cp!!.parseConfig(bufferedReader)
            } catch (e: Exception) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA13$e")

            }



            // convertProfile runs outside the inner catches, so a failure here jumps to the outer
            // catch and no profile is saved or launched.
            vp = cp!!.convertProfile()

            // With this flag set, the package names added to mAllowedAppsVpn are the apps kept out
            // of the tunnel.
            vp.mAllowedAppsVpnAreDisallowed = true


            // The app details must be JSON holding a "blocked" array of objects with an "app" field.
            // A JSONException is caught and leaves the exclusion list as it was.
            val detail = appConfig.appDetails.toString()

            try {
                // For {"blocked":[{"app":"pkg.one"},{"app":"pkg.two"}]}, both names are added in
                // order. A malformed entry stops the loop, and names added before it remain.
                val jsonArr = JSONObject(detail!!).getJSONArray("blocked")
                for (i in 0 until jsonArr.length()) {
                    val jo_inside = jsonArr.getJSONObject(i)
                    vp.mAllowedAppsVpn.add(jo_inside.getString("app"))
                    Log.e("packages", jo_inside.getString("app"))
                }
            } catch (e: JSONException) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA14$e")

            }



            try {
                // The device model is the profile name that start_vpn and stop_vpn later use to
                // look the profile up.
                vp.mName = Build.MODEL
            } catch (e: Exception) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA15$e")

            }

            vp.mUsername = Data.FileUsername

            vp.mPassword = Data.FilePassword





            try {

                // The profile is added, the list and the profile are saved, and then it is looked
                // up again by name. That looked-up instance's uuid is what LaunchVPN receives.
                pm = ProfileManager.getInstance(this)
                pm.addProfile(vp)
                pm.saveProfileList(this)
                pm.saveProfile(this, vp)
                vp = pm.getProfileByName(Build.MODEL)
                val intent = Intent(applicationContext, LaunchVPN::class.java)
                intent.putExtra(LaunchVPN.EXTRA_KEY, vp.uuid.toString())
                intent.action = Intent.ACTION_MAIN
                startActivity(intent)
                App.isStart = false
            } catch (e: Exception) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA16$e")

            }

        } catch (e: Exception) {
            val bundle2 = Bundle()
            bundle2.putString("device_id", App.device_id)
            bundle2.putString("exception", "MA17$e")

        }


    }




    /**
     * The static status flags are always reset. Stopping the tunnel and removing the saved profile
     * only happen while mService is bound.
     */
    fun stop_vpn() {
        App.connection_status = 0
        OpenVPNService.abortConnectionVPN = true
        ProfileManager.setConntectedVpnProfileDisconnected(this)
        if (mService != null) {

            try {
                mService!!.stopVPN(false)
            } catch (e: RemoteException) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA18$e")

            }

            try {
                pm = ProfileManager.getInstance(this)
                vp = pm.getProfileByName(Build.MODEL)
                pm.removeProfile(this, vp)
            } catch (e: Exception) {
                val bundle2 = Bundle()
                bundle2.putString("device_id", App.device_id)
                bundle2.putString("exception", "MA17$e")

            }

        }


    }

    fun connectionBTN() {
        if (!isInternetAvailable())
            showNetworkDisabled()
        else {
            // run() is called directly, so the runnable executes on the calling thread, not a new
            // one.
            ConnectButtonRunnable(this).run()
        }
    }


    /**
     * Only CONNECTED and NOPROCESS change state. Every other state is logged and leaves the flags
     * as they were. The flag writes are moved to the UI thread.
     */
    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,

        ) {

        Log.i("webTag", "open vpn state is ${state}")
        this.runOnUiThread(object : Runnable {
            override fun run() {
                if (state == "CONNECTED") {
                    App.isStart = true
                    App.connection_status = 2
                    enableConnectButton = true
                } else if (state == "NOPROCESS") {
                    App.connection_status = 0
                    enableConnectButton = true
                    App.isStart = false
                }
            }
        })
    }

    /**
     * Required by the listener interface; it only logs.
     */
    override fun setConnectedVPN(uuid: String?) {
        Log.i(TAG, "setConnectedVPN: is run")
    }


    override fun updateByteCount(ins: Long, outs: Long, diffIns: Long, diffOut: Long) {
        this.runOnUiThread(object : Runnable {
            override fun run() {
                // Integer division by 1024000 drops the remainder. A diffIns of 2,500,000 stores
                // 2, and anything below 1,024,000 stores 0.
                this@HomeActivity.downloadByte = diffIns / 1024000
            }
        })


    }

    /**
     * Removes the listeners added in onResume. The service binding is released separately in
     * onPause.
     */
    override fun onStop() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
        Log.i("webTag", "onStop: is run")
        super.onStop()
    }

    fun loadAdmobReward() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, appConfig.rewarded, adRequest, RewardedLoadCallback(this))


    }

    /**
     * With a loaded ad, the reward listener only records isGetRewarded and logs the reward.
     * Without one, V2Ray starts at once behind a progress dialog. The connect interstitial is
     * tried after 2000 ms, and the dialog closes at 3500 ms.
     */
    fun showReward() {
        if (mRewardedAd != null) {
            mRewardedAd!!.show(this@HomeActivity, OnUserEarnedRewardListener { rewardItem: RewardItem ->
                Log.d(TAG, "The user earned the reward.")
                val rewardAmount: Int = rewardItem.getAmount()
                val rewardType: String = rewardItem.getType()
                isGetRewarded = true
                Log.d(TAG, "rewardAmount${rewardAmount}")
                Log.d(TAG, "rewardType${rewardType}")
            })
        } else {
            Log.d(TAG, "mRewardedAd is null")
            startV2Ray()
            var progress =
                ProgressDialog.show(this, "", "Loading. Please wait...", true);
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    loadConnectInterstitialAd()
                }
            }, 2000)


            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    progress.dismiss()

                }
            }, 3500)

        }
    }

    /**
     * Static state shared by every instance of this screen for the life of the process.
     */
    companion object {
        /**
         * Request code that onActivityResult matches for the VPN consent screen.
         */
        private const val REQUEST_CODE_VPN_PREPARE = 0
        var uploadSpeed = "0"
        var downloadSpeed = "0"
        /**
         * Set outside this class. onResume reads it to trigger one auto-connect click and clears
         * it, either in the posted click or after the V2Ray server refresh.
         */
        var FROM_SPLASH = false
        /**
         * Set to 1 by startV2Ray before each start; onCreate only logs it.
         */
        var GO_TO_PING = 0

    }
}
