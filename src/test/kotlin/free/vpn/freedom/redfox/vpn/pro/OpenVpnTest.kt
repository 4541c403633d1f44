/*
 * Drives HomeActivity in OpenVPN mode under Robolectric. Each test launches the app, switches the
 * method, then presses connect, disconnect or the server list, and checks the resulting OpenVPN
 * profile, the static App fields and the shown text. The App flags, the VPN profiles and the
 * VpnStatus listeners are static and outlive a test. For that reason the setup resets the flags
 * and makes the device look as if it is on Wi-Fi, and the teardown clears the rest.
 */
package free.vpn.freedom.redfox.vpn.pro

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.core.App
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import free.vpn.freedom.redfox.vpn.pro.ui.HomeActivity
import free.vpn.freedom.redfox.vpn.pro.ui.ServeListActivity
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import start.Host
import java.time.Duration
import java.util.Base64

class OpenVpnTest : AppTest() {
    /**
     * Every HomeActivity a test starts is kept here, so the teardown can interrupt its threadOpen
     * and remove it as a VpnStatus state listener.
     */
    private val homes = mutableListOf<HomeActivity>()

    @Before
    fun onWifi() {
        App.isStart = false
        App.connection_status = 0
        // The device is on Wi-Fi.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        // newInstance sets no type name, so WIFI is written by reflection; getTypeName then
        // reports it like on a real Wi-Fi network.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        shadowOf(connectivity).setActiveNetworkInfo(wifi)
    }

    @After
    fun stopOpenVpn() {
        homes.forEach {
            it.threadOpen.interrupt()
            VpnStatus.removeStateListener(it)
        }
        val profiles = ProfileManager.getInstance(RuntimeEnvironment.getApplication())
        // Removes profiles until none named Build.MODEL is left. profile() returns null when none
        // is found or when the lookup throws, and that ends the loop.
        while (true) profiles.removeProfile(RuntimeEnvironment.getApplication(), profile() ?: break)
    }

    private fun profile() = runCatching {
        // The tests find the profile that was launched by looking it up under the name
        // Build.MODEL.
        ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName(Build.MODEL)
    }.getOrNull()


    /** The app started, then its method switched to OpenVPN, which reopens home. */
    private fun openVpnHome(appDetails: String? = null): HomeActivity {
        val launched = Host.launch()
        val appConfig = AppConfig(launched)
        appConfig.connectionMethod = "openvpn"
        // When details are given, server 7 from them becomes the selected OpenVPN server, so home
        // connects with that .ovpn instead of the servers the launch stored.
        appDetails?.let { appConfig.appDetails = it; appConfig.selectOpenVPN("7") }
        return Host.start<HomeActivity>(Intent(launched, HomeActivity::class.java)).also { homes += it }
    }

    /** Presses connect; Android starts the OpenVPN screen that the app asked for, which connects. */
    private fun connect(home: HomeActivity) {
        click(home, R.id.connection_layout)
        // The click only asks for LaunchVPN. The test starts that screen itself, then gives the
        // main looper one second so the connection can run.
        Host.start<LaunchVPN>(Host.nextStarted()!!)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Builds appDetails with one free server, id 7, whose file is the given .ovpn text in Base64.
     * blocked is spliced in right after the free array, so it must start with a comma.
     */
    private fun details(ovpn: String, blocked: String = "") = """{"free":[{"id":"7","file":"${
        Base64.getEncoder().encodeToString(ovpn.toByteArray())
    }","city":"Oslo","country":"Sweden","image":"sweden","ip":"127.0.0.1","active":"1","signal":"4"}]$blocked}"""

    @Test
    fun connectParsesTheServersConfigLaunchesTheProfileAndShowsConnected() {
        val home = openVpnHome()
        // With no details passed, home shows the server that the launch selected, here
        // Netherlands. The test waits because the name appears only after loading.
        Host.idleUntil { text(home, R.id.txt_server) == "Netherlands" }
        assertEquals(R.drawable.ic_flag_netherlands, flag(home))

        connect(home)
        val profile = profile()!!
        // The address and port are read from the selected server's .ovpn when connect is pressed.
        // Status 2 is the connected value, which the disconnect test also expects before stopping.
        assertEquals("127.0.0.1", profile.mServerName)
        assertEquals("1194", profile.mServerPort)
        assertEquals(2, App.connection_status)
        assertEquals("28", home.getSharedPreferences("settings_data", Context.MODE_PRIVATE).getString("connection_time", null))
        Host.idleUntil { text(home, R.id.connection_txt) == "Connected" }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.usage_layout).visibility)
    }

    @Test
    fun thePremiumTabListsTheOpenVpnCountriesAndATapSelectsOneOfItsServers() {
        val home = openVpnHome()
        click(home, R.id.server_layout)
        val list = Host.start<ServeListActivity>(Host.nextStarted()!!)
        list.findViewById<ViewPager2>(R.id.tabs_viewpager).currentItem = 1
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        // FragmentStateAdapter tags each page "f" followed by its item id, so "f1" is the premium
        // page after the switch to item 1.
        val rows = list.supportFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val sweden = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Sweden", sweden.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("1", sweden.findViewById<TextView>(R.id.server_num).text.toString())
        assertEquals(R.drawable.ic_flag_sweden, shadowOf(sweden.findViewById<ImageView>(R.id.iv_server_flag).drawable).createdFromResId)

        sweden.findViewById<View>(R.id.container).performClick()
        // The tap stores server 3 as the OpenVPN choice and finishes the list. The new home it
        // starts then shows Sweden.
        assertEquals("3", AppConfig(list).openVpnFileId)
        assertTrue(list.isFinishing)
        val again = Host.start<HomeActivity>(Host.nextStarted()!!).also { homes += it }
        Host.idleUntil { text(again, R.id.txt_server) == "Sweden" }
        assertEquals(R.drawable.ic_flag_sweden, flag(again))
    }

    @Test
    fun theProfileLeavesOutTheBlockedAppsOfTheAppDetails() {
        // The blocked apps from the details become the profile's app list, with the allowed flag
        // turned into disallowed. Port 1300 comes from the remote line of this .ovpn.
        val home = openVpnHome(details("remote 127.0.0.1 1300\n", ""","blocked":[{"app":"com.example.blocked"}]"""))
        connect(home)
        val profile = profile()!!
        assertEquals(setOf("com.example.blocked"), profile.mAllowedAppsVpn)
        assertTrue(profile.mAllowedAppsVpnAreDisallowed)
        assertEquals("1300", profile.mServerPort)
    }

    @Test
    fun aConfigWithoutRemoteIsCaughtAndNothingLaunches() {
        // "client" and "dev tun" are ordinary lines, so the missing remote line is the only thing
        // that stops the connection.
        val home = openVpnHome(details("client\ndev tun\n"))
        click(home, R.id.connection_layout)
        assertNull(Host.nextStarted())
        assertNull(profile())
    }

    @Test
    fun withoutNetworkTheDisabledDialogShowsAndRetryReopensHome() {
        val home = openVpnHome()
        val connectivity = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline, so connect shows the disabled
        // dialog instead of connecting.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(home, R.id.connection_layout)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.bt_retry).performClick()
        assertEquals(HomeActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disconnectAsksFirstThenNoKeepsAndOkStopsTheVpn() {
        val home = openVpnHome()
        connect(home)
        click(home, R.id.connection_layout)
        // No only closes the dialog, so the status stays 2, connected.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_no).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, App.connection_status)

        click(home, R.id.connection_layout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok).performClick()
        // Lets what Ok posted to the main thread run before the stopped state is checked.
        shadowOf(getMainLooper()).idle()
        assertEquals(0, App.connection_status)
        assertFalse(App.isStart)
        Host.idleUntil { text(home, R.id.connection_txt) == "The connection is ready" }
        assertNull(profile())
    }

    @Test
    fun theCountdownEnablesTheButtonAtTwentyAndStopsAnUnansweredConnectionAtOne() {
        val home = openVpnHome()
        click(home, R.id.connection_layout)
        assertTrue(App.isStart)
        assertFalse(home.enableConnectButton)
        // The counts fit a countdown that drops by one each second from 29: 29 − 9 = 20, when the
        // button turns on, and 29 − 28 = 1. At that point the unanswered start is cancelled and
        // the status returns to 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(20, App.CountDown)
        assertTrue(home.enableConnectButton)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(19))
        assertEquals(1, App.CountDown)
        assertFalse(App.isStart)
        assertEquals(0, App.connection_status)
    }
}
