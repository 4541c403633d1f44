/*
 * Follows connecting and disconnecting from the home screen. A click asks for a service,
 * Host.startService creates and starts the one the app requested, and the test then reads
 * V2RayCore's state and the labels home shows. Premium servers take the rewarded-ad path, steered
 * by RewardedAd.testFill. VPN permission is steered by ShadowVpnService.setPrepareResult. Activity
 * and service intents are consumed in the order the app issued them, so each test drains the ones
 * it checks.
 */
package free.vpn.freedom.redfox.vpn.pro

import android.app.Activity
import android.app.Service
import android.os.Looper.getMainLooper
import android.view.View
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.tencent.mmkv.MMKV
import free.vpn.freedom.redfox.vpn.pro.service.V2RayProxyOnlyService
import free.vpn.freedom.redfox.vpn.pro.service.V2RayVpnService
import free.vpn.freedom.redfox.vpn.pro.ui.HomeActivity
import free.vpn.freedom.redfox.vpn.pro.ui.PingActivity
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import free.vpn.freedom.redfox.vpn.pro.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import start.Host
import v2ray.core.V2RayCore
import java.net.ServerSocket
import java.time.Duration

class V2RayTest : AppTest() {


    /** Presses connect; Android starts the service that the app asked for. */
    private fun connect(home: HomeActivity): Service {
        click(home, R.id.connection_layout)
        // The service is started before the looper is idled, so the work it posts, such as the
        // connected status, has run when the caller looks at home.
        return Host.startService<Service>().also { shadowOf(getMainLooper()).idle() }
    }

    @Test
    fun connectRunsTheSelectedServerOnTheCoreAndShowsConnected() {
        val home = Host.launch()
        // The default selection, de-1, is a free server, so no ad step comes between the click and
        // the service start.
        assertTrue(connect(home) is V2RayVpnService)
        // The core receives the selected server's outbound as a vmess URL.
        assertEquals("vmess://b831381d-6324-4d53-ad4f-8cda48b30811@127.0.0.1:10086", V2RayCore.outbound)
        assertEquals("Connected", text(home, R.id.connection_txt))
        assertEquals("de-1", home.sharedPreferences.getString(home.CONNECTED_SERVER_KEY, null))
        // Connecting also opens the ping screen.
        assertEquals(PingActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        // Reads 0 after a connect, the same value startV2Ray leaves when no server is selected.
        assertEquals(0, HomeActivity.GO_TO_PING)
    }

    @Test
    fun disconnectAsksFirstThenNoKeepsAndOkStopsTheTunnel() {
        val home = Host.launch()
        val service = connect(home)
        val panel = home.findViewById<View>(R.id.close_dialog_layout)

        // Pressing connect while connected does not stop at once: the confirm panel is still gone
        // right after the click and appears only after a second of looper time.
        click(home, R.id.connection_layout)
        assertEquals(View.GONE, panel.visibility)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, panel.visibility)
        // No hides the panel and leaves the core running.
        click(home, R.id.bt_no)
        assertEquals(View.GONE, panel.visibility)
        assertTrue(V2RayCore.isRunning)

        click(home, R.id.connection_layout)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        // OK stops the core, the service stops itself, and the status goes back to the ready text.
        click(home, R.id.bt_ok)
        assertFalse(V2RayCore.isRunning)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals("The connection is ready", text(home, R.id.connection_txt))
    }

    @Test
    fun premiumServerWithNoAdConnectsAtOnceBehindTheProgressDialog() {
        // jp-1 is a premium server. With no ad loaded, the app connects straight away.
        mainStorage.encode("SELECTED_SERVER", "jp-1")
        val home = Host.launch()
        click(home, R.id.connection_layout)
        // The progress dialog shows at once. The service already starts while it is up, and within
        // 3.5 s of looper time the dialog is gone and the status reads Connected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(Host.startService<Service>() is V2RayVpnService)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Connected", text(home, R.id.connection_txt))
    }

    @Test
    fun premiumServerConnectsWhenTheAdWasWatchedAndWarnsWhenItWasNot() {
        mainStorage.encode("SELECTED_SERVER", "jp-1")
        // The ad loaded during launch carries a reward item, so using it counts as watched.
        RewardedAd.testFill = RewardedAd(RewardItem(1, "connection"))
        val home = Host.launch()
        val next = RewardedAd(null)
        // This is what the next load returns. Home holding it after the click shows that a new ad
        // is loaded once the first one is used.
        RewardedAd.testFill = next
        click(home, R.id.connection_layout)
        assertSame(next, home.mRewardedAd)
        assertTrue(Host.startService<Service>() is V2RayVpnService)
        assertEquals("Connected", text(home, R.id.connection_txt))
        assertEquals(PingActivity::class.java.name, Host.nextStarted()!!.component!!.className)

        V2RayCore.stop()
        // Second run: a launch whose ad grants no reward. Connecting then starts no service and
        // shows the warning toast instead.
        RewardedAd.testFill = RewardedAd(null)
        val other = Host.launch()
        click(other, R.id.connection_layout)
        assertNull(Host.nextStartedService())
        assertEquals("You should be wahtch ad for connect to premium  server", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun proxyModeSkipsTheVpnPermissionAndRunsTheProxyOnlyService() {
        val launched = Host.launch()
        // The method and the settings mode are written after the first launch, so the freshly
        // built home below reads them.
        AppConfig(launched).connectionMethod = "proxy"
        MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE).encode("pref_mode", "Proxy only")
        // VPN permission is made to look missing, so proxy mode starting its service without
        // asking shows it skips the consent step.
        ShadowVpnService.setPrepareResult(android.content.Intent("android.net.vpn.CONSENT"))
        val home = Host.start<HomeActivity>(android.content.Intent(launched, HomeActivity::class.java))
        assertEquals("PROXY", text(home, R.id.method_name_txt))
        assertTrue(connect(home) is V2RayProxyOnlyService)
        assertEquals("Connected", text(home, R.id.connection_txt))
    }

    @Test
    fun vpnModeWithoutPermissionAsksForItFirstAndConnectsOnceGranted() {
        // A non-null prepare result means the app lacks VPN permission.
        ShadowVpnService.setPrepareResult(android.content.Intent("android.net.vpn.CONSENT"))
        val home = Host.launch()
        click(home, R.id.connection_layout)
        // The consent activity starts first and no service is queued yet.
        val consent = Host.nextStarted()!!
        assertEquals("android.net.vpn.CONSENT", consent.action)
        assertNull(Host.nextStartedService())
        // Answering the consent request with RESULT_OK makes home go on and start the VPN service.
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null)
        assertTrue(Host.startService<Service>() is V2RayVpnService)
    }

    @Test
    fun homeResumesAndPausesWhenTheSelectedServerIsGone() {
        Host.launch()
        // Selects an id with no stored config, then builds home directly and pauses it; neither
        // step may throw, and the method label still shows V2RAY.
        mainStorage.encode("SELECTED_SERVER", "gone")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().pause().get()
        assertEquals("V2RAY", text(home, R.id.method_name_txt))
    }

    @Test
    fun pingScreenShowsTheServerAndItsMeasuredPingAndCloseReturnsHome() {
        // A local listener gives the selected server an address and port that ping can reach.
        ServerSocket(0).use { listener ->
            val home = Host.launch()
            // Stores a config under the id local that points at the listener, with remarks France
            // and free set to 1.
            MmkvManager.encodeServerConfig(
                "local", """{"remarks":"France","free":"1","proxyOutbound":{"serverAddress":"127.0.0.1","serverPort":${listener.localPort}}}"""
            )
            mainStorage.encode("SELECTED_SERVER", "local")
            connect(home)
            val ping = Host.start<PingActivity>(Host.nextStarted()!!)
            // The ping is measured off the main thread, so the looper runs until a result exists
            // and then four more seconds for the screen to show it.
            Host.idleUntil { ping.ping.isNotEmpty() }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertEquals("France", text(ping, R.id.txt_server))
            assertEquals("127.0.0.1", text(ping, R.id.txt_ip))
            // The ping shows as whole milliseconds followed by ms, such as "3 ms".
            assertTrue(text(ping, R.id.txt_ping).matches(Regex("\\d+ ms")))
            // The flag follows the server's remarks, France.
            assertEquals(R.drawable.ic_flag_france, flag(ping))

            click(ping, R.id.close_layout)
            assertEquals(HomeActivity::class.java.name, Host.nextStarted()!!.component!!.className)
            assertTrue(ping.isFinishing)
        }
    }

    @Test
    fun tcpingMeasuresAReachableServerAndGivesMinusOneOtherwise() {
        // The first measure is taken while the socket listens. The port is then reused after the
        // socket has closed, where the connect fails and tcping returns -1.
        val port = ServerSocket(0).use { listener ->
            assertTrue(Utils.tcping("127.0.0.1", listener.localPort) >= 0)
            listener.localPort
        }
        assertEquals(-1L, Utils.tcping("127.0.0.1", port))
    }

    @Test
    fun changingTheServerStopsTheRunningServiceOnReturningHome() {
        val home = Host.launch()
        connect(home)
        // Changes the selection from de-1 to fr-1 while connected. A new binder is offered so the
        // home screen built next can bind the OpenVPN service.
        mainStorage.encode("SELECTED_SERVER", "fr-1")
        Host.offerOpenVpnService()
        val again = Host.start<HomeActivity>(android.content.Intent(home, HomeActivity::class.java))
        // After half a second of looper time, the new home has stopped the core and shows the
        // ready text.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(V2RayCore.isRunning)
        assertEquals("The connection is ready", text(again, R.id.connection_txt))
    }

    @Test
    fun startV2RayWithNoServerSelectedDoesNothing() {
        val home = Host.launch()
        // With no selection, startV2Ray returns early: no service, no toast, and GO_TO_PING left
        // at 0.
        mainStorage.removeValueForKey("SELECTED_SERVER")
        home.startV2Ray()
        assertNull(Host.nextStartedService())
        assertNull(ShadowToast.getLatestToast())
        assertEquals(0, HomeActivity.GO_TO_PING)
    }
}
