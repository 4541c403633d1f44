/*
 * Runs once at launch. On the first run it writes defaults into AppConfig. It then makes two
 * config-server requests in sequence: the master servers are asked for only after the config has
 * arrived. store writes both results to AppConfig and MMKV before HomeActivity opens with
 * FROM_SPLASH set. A failure at either step shows a toast and leaves the splash on screen, with no
 * retry.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import free.vpn.freedom.redfox.vpn.pro.AngApplication
import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import free.vpn.freedom.redfox.vpn.pro.web_service.ApiInterface
import free.vpn.freedom.redfox.vpn.pro.web_service.MasterServer
import free.vpn.freedom.redfox.vpn.pro.web_service.WebResponse
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: stores the first run's defaults, loads the config and the OpenVPN servers from the
 * config server, then opens home. When a load fails it says so and stays.
 */
class SplashActivity : AppCompatActivity() {
    private val appConfig by lazy { AppConfig(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Only the first run sets these defaults, so later launches keep the method and flags the
        // user chose since.
        if ((application as AngApplication).firstRun) {
            appConfig.firstPremium = true
            appConfig.firstConnect = true
            appConfig.autoConnect = false
            appConfig.connectionMethod = "v2ray"
        }
        val api = ApiInterface.create()
        // The second request is nested in the first one's callback, so a failed config never leads
        // to a server-list request.
        api.getConfig().enqueue(onMainThread { config ->
            api.getMasterServers().enqueue(onMainThread { servers ->
                store(config, servers)
                HomeActivity.FROM_SPLASH = true
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            })
        })
    }

    /** Retrofit calls back on its own thread here, so the result is handed to the main thread. */
    private fun <T> onMainThread(onLoaded: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A response with an error status has a null body, so it is treated the same way as a
            // network failure.
            val body = response.body()
            runOnUiThread { if (body != null) onLoaded(body) else loadFailed() }
        }

        override fun onFailure(call: Call<T>, t: Throwable) = runOnUiThread { loadFailed() }
    }

    private fun loadFailed() = Toast.makeText(this, R.string.toast_config_failed, Toast.LENGTH_LONG).show()

    private fun store(config: WebResponse, servers: List<MasterServer>) {
        appConfig.bannerPing = config.admob.banner_ping
        appConfig.interstitialConnect = config.admob.interstitial_connect
        appConfig.interstitialDisconnect = config.admob.interstitial_disconnect
        appConfig.nativeMain = config.admob.native_main
        appConfig.nativeClose = config.admob.native_close_dialog
        appConfig.rewarded = config.admob.rewarded
        appConfig.adTitle = config.myBox.ad_title
        appConfig.adDec = config.myBox.ad_dec
        appConfig.adButtonTitle = config.myBox.ad_button_title
        appConfig.adImg = config.myBox.ad_img
        // Each v2ray server's JSON is stored under its id. An id already in the list keeps its
        // position and only gets the new content.
        config.servers.forEach { MmkvManager.encodeServerConfig(it.id, it.content) }
        val mainStorage = MainStorageFactory()
        // The config's default server is used only when nothing is selected yet, so a choice made
        // earlier survives relaunches.
        if (mainStorage.decodeString("SELECTED_SERVER").isNullOrEmpty()) {
            mainStorage.encode("SELECTED_SERVER", config.myBox.default_server)
        }
        // appDetails is rebuilt as the "free" array that selectOpenVPN searches. The image is the
        // country lowercased with spaces removed, so "United States" becomes "unitedstates". Every
        // server is marked active.
        appConfig.appDetails = JSONObject().put("free", JSONArray(servers.map {
            JSONObject().put("id", it.id).put("file", it.File).put("city", it.City).put("country", it.Country)
                .put("image", it.Country.lowercase().replace(" ", "")).put("ip", it.IP)
                .put("active", "1").put("signal", it.Signal)
        })).toString()
        // The first listed server is selected only while no OpenVPN server has been chosen. An
        // empty server list leaves the choice unset.
        if (appConfig.openVpnFileId == null) servers.firstOrNull()?.let { appConfig.selectOpenVPN(it.id) }
    }
}
