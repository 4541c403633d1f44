/*
 * Drives the home, server-list, settings and drawer screens by clicking their views, then checks
 * what they store in MMKV, what they show and which intents they start. Each test reaches home
 * through Host.launch, which runs the launcher until it opens home. Later screens are built with
 * Host.start from the intents the app itself issued, taken in order from Host.nextStarted, so
 * every test drains the intents it checks before it asserts on later ones. serverTab and row reach
 * into the server list's ViewPager2 pages and RecyclerView rows, and texts collects every label
 * under a view. The server ids checked here (de-1, de-2, fr-1, jp-1, ca-1) are the ones held in
 * storage once the launch has finished.
 */
package free.vpn.freedom.redfox.vpn.pro

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tencent.mmkv.MMKV
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperAdapter
import free.vpn.freedom.redfox.vpn.pro.helper.SimpleItemTouchHelperCallback
import free.vpn.freedom.redfox.vpn.pro.ui.FaqActivity
import free.vpn.freedom.redfox.vpn.pro.ui.HomeActivity
import free.vpn.freedom.redfox.vpn.pro.ui.ServeListActivity
import free.vpn.freedom.redfox.vpn.pro.ui.ServerNameRecyclerAdapter
import free.vpn.freedom.redfox.vpn.pro.ui.SettingUi
import free.vpn.freedom.redfox.vpn.pro.ui.SettingsActivity
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import start.Host
import v2ray.core.V2RayCore
import java.time.Duration

class ScreensTest : AppTest() {
    /**
     * A getter, so it is read again on each use and always gives the application Robolectric set
     * up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()


    /**
     * Walks the tree depth-first and keeps each TextView's text in child order; views that are
     * neither TextView nor ViewGroup add nothing. A label can then be found anywhere on a screen
     * without knowing its id.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the server list from home and shows the tab at [position]; gives that tab's list. */
    private fun serverTab(home: HomeActivity, position: Int): Pair<ServeListActivity, RecyclerView> {
        // The tap on home's server row only asks for the list screen; Host.start then builds that
        // activity from the very intent the app issued.
        click(home, R.id.server_layout)
        val list = Host.start<ServeListActivity>(Host.nextStarted()!!)
        // Setting the page only schedules the change, so idling the main looper for 100 ms lets
        // ViewPager2 create and attach that page's fragment before it is looked up.
        list.findViewById<ViewPager2>(R.id.tabs_viewpager).currentItem = position
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is
        // the position, so tab 1 is found as "f1".
        return list to list.supportFragmentManager.findFragmentByTag("f$position")!!.requireView().findViewById(R.id.recycler_view)
    }

    /**
     * Holders exist only for rows that are laid out, so the !! fails for a position past the
     * visible rows.
     */
    private fun row(rows: RecyclerView, position: Int) = rows.findViewHolderForAdapterPosition(position)!!

    @Test
    fun freeTabListsCountriesWithTheirServerCountsAndATapSelectsOneAndReturnsHome() {
        val (list, rows) = serverTab(Host.launch(), 0)
        // Rows are countries rather than single servers: Germany holds de-1 and de-2, so it shows
        // "2 servers", and France holds fr-1 alone.
        assertEquals("Germany", row(rows, 0).itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("2 servers", row(rows, 0).itemView.findViewById<TextView>(R.id.server_num).text.toString())
        assertEquals("1 servers", row(rows, 1).itemView.findViewById<TextView>(R.id.server_num).text.toString())

        // Tapping the France row stores its only server id as the selection and finishes the list,
        // and the list then starts home.
        row(rows, 1).itemView.findViewById<View>(R.id.container).performClick()
        assertEquals("fr-1", mainStorage.decodeString("SELECTED_SERVER"))
        assertTrue(list.isFinishing)
        // Home is rebuilt from the intent the list issued, and its server label now follows the
        // new selection.
        val home = Host.start<HomeActivity>(Host.nextStarted()!!)
        assertEquals("France", text(home, R.id.txt_server))
    }

    @Test
    fun aListedServerWithNoConfigIsSkippedAndTheOthersStillList() {
        val home = Host.launch()
        // Appends an id that has no stored config. Germany still counting 2 shows the missing
        // entry is dropped, and that the rows are built without failing.
        MmkvManager.encodeServerList(MmkvManager.decodeServerList() + "gone")
        val (_, rows) = serverTab(home, 0)
        assertEquals("2 servers", row(rows, 0).itemView.findViewById<TextView>(R.id.server_num).text.toString())
    }

    @Test
    fun aRowNameWithNoMatchingServerStillBinds() {
        val (list, rows) = serverTab(Host.launch(), 0)
        // Built directly with a country name that no stored server has, under the "free" type;
        // binding must still set the name.
        val adapter = ServerNameRecyclerAdapter(list, listOf("Atlantis"), "free")
        // The RecyclerView is passed as parent so the row layout inflates with proper layout
        // params.
        val holder = adapter.onCreateViewHolder(rows, 1)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Atlantis", holder.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun swipeNeverRemovesTheSelectedServerAndDragAndSwipeAreKept() {
        val (_, rows) = serverTab(Host.launch(), 0)
        // Calls onMove and onSwiped on the callback directly, with no touch gesture, so only the
        // adapter's reaction to each one is tested.
        val touch = SimpleItemTouchHelperCallback(rows.adapter as ItemTouchHelperAdapter)
        // Moving row 0 onto row 1 swaps the two German servers in the stored order: de-1, de-2, …
        // becomes de-2, de-1, …
        touch.onMove(rows, row(rows, 0), row(rows, 1))
        assertEquals(listOf("de-2", "de-1", "fr-1", "jp-1", "ca-1"), MmkvManager.decodeServerList())

        // After the move, row 1 holds de-1, which is the selected server, so the swipe is refused
        // and all five ids stay stored.
        touch.onSwiped(row(rows, 1), ItemTouchHelper.START)
        assertEquals(5, MmkvManager.decodeServerList().size)
        // Row 0 is now de-2. Swiping it removes its id from the list and deletes its stored config
        // as well.
        touch.onSwiped(row(rows, 0), ItemTouchHelper.START)
        assertEquals(listOf("de-1", "fr-1", "jp-1", "ca-1"), MmkvManager.decodeServerList())
        assertNull(MmkvManager.decodeServerConfig("de-2"))
    }

    @Test
    fun premiumTabShowsTheHowToDialogUntilItsOkIsPressedOnce() {
        val home = Host.launch()
        // Tab 1 is the premium tab, whose first country is Japan. Opening it while
        // AppConfig.firstPremium is still set shows the how-to dialog.
        val (first, rows) = serverTab(home, 1)
        assertEquals("Japan", row(rows, 0).itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // OK both dismisses the dialog and clears firstPremium.
        dialog.findViewById<View>(R.id.bt_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(false, AppConfig(home).firstPremium)

        // Back from the list starts home. The tab is then opened a second time: the latest dialog
        // still being the one already dismissed shows no new dialog was created.
        click(first, R.id.go_back)
        assertEquals(HomeActivity::class.java.name, nextStartedClass())
        serverTab(home, 1)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun selectMethodMarksTheCurrentOneAndSwitchingStopsTheOldTunnel() {
        val home = Host.launch()
        // Connects first, starting by hand the service the click requested. The activity that
        // connecting opens is drained, so the next nextStarted call sees only what the method
        // switch starts.
        click(home, R.id.connection_layout)
        Host.startService<android.app.Service>()
        shadowOf(getMainLooper()).idle()
        Host.nextStarted()

        click(home, R.id.method_layout)
        val dialog = ShadowDialog.getLatestDialog()
        // Only the current method's mark is visible; the proxy mark stays invisible, not gone, so
        // the row keeps its layout.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.img_shadow).visibility)
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.img_proxy).visibility)
        // Choosing proxy while a tunnel runs stores the new method and stops the core. It then
        // opens SettingsActivity with isRunning set to true.
        dialog.findViewById<View>(R.id.bt_proxy).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("proxy", AppConfig(home).connectionMethod)
        val settings = Host.nextStarted()!!
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertTrue(settings.getBooleanExtra("isRunning", false))
        assertFalse(V2RayCore.isRunning)

        // The share row on home opens the same method dialog. Choosing OpenVPN stores that method
        // and starts home again.
        click(home, R.id.share_layout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_openvpn).performClick()
        assertEquals("openvpn", AppConfig(home).connectionMethod)
        assertEquals(HomeActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun settingsCopyTheModeIntoTheSettingStoreAndBackOpensHome() {
        // Built from a plain explicit intent, with no home screen behind it.
        val settings = Host.start<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        val fragment = settings.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        // Setting the preference's value persists it, and the app copies it into the MMKV settings
        // store, which is opened here in multi-process mode to read it back.
        fragment.findPreference<ListPreference>("pref_mode")!!.value = "Proxy only"
        assertEquals("Proxy only", MMKV.mmkvWithID(MmkvManager.ID_SETTING, MMKV.MULTI_PROCESS_MODE).decodeString("pref_mode"))
        // Back starts home rather than only finishing.
        settings.onBackPressed()
        assertEquals(HomeActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun perAppSwitchIsOnOnlyWithAppsChosenAndTogglingItOpensTheSettingsForItsMethod() {
        val home = Host.launch()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The per-app flag is on but no apps are chosen yet, so the switch must still show off.
        prefs.edit().putBoolean("pref_per_app_proxy", true).commit()
        click(home, R.id.setting_nav)
        val empty = Host.start<SettingUi>(Host.nextStarted()!!)
        assertFalse(empty.findViewById<SwitchCompat>(R.id.proxy).isChecked)

        // Once a package is chosen, a freshly built SettingUi shows the switch on.
        prefs.edit().putStringSet("pref_per_app_proxy_set", setOf("com.example.browser")).commit()
        val chosen = Host.start<SettingUi>(Intent(app, SettingUi::class.java))
        val proxy = chosen.findViewById<SwitchCompat>(R.id.proxy)
        assertTrue(proxy.isChecked)
        // Each toggle changes the connection method and opens SettingsActivity: turning it off
        // gives v2ray, and turning it on again gives proxy.
        proxy.performClick()
        assertEquals("v2ray", AppConfig(app).connectionMethod)
        assertEquals(SettingsActivity::class.java.name, nextStartedClass())
        proxy.performClick()
        assertEquals("proxy", AppConfig(app).connectionMethod)
        assertEquals(SettingsActivity::class.java.name, nextStartedClass())

        click(chosen, R.id.go_back)
        assertEquals(HomeActivity::class.java.name, nextStartedClass())
        assertTrue(chosen.isFinishing)
    }

    @Test
    fun autoConnectIsStoredAndThenHomeConnectsOnceAfterTheLauncher() {
        val home = Host.launch()
        click(home, R.id.setting_nav)
        val settings = Host.start<SettingUi>(Host.nextStarted()!!)
        // The switch stores autoConnect in AppConfig at once and confirms with a toast.
        settings.findViewById<SwitchCompat>(R.id.auto_connect).performClick()
        assertEquals(true, AppConfig(app).autoConnect)
        assertEquals("Auto Connect Enable", ShadowToast.getTextOfLatestToast())

        // A later start of the app, its first run over
        ReflectionHelpers.setField(app, "firstRun", false)
        // With autoConnect stored and firstRun cleared, this launch makes home connect by itself.
        // The first service it queues is the VPN service, and no second one follows it.
        Host.launch()
        assertTrue(Host.startService<android.app.Service>() is free.vpn.freedom.redfox.vpn.pro.service.V2RayVpnService)
        assertNull(Host.nextStartedService())
    }

    @Test
    fun drawerItemsOpenTheirTargetsAndBackClosesTheDrawerFirst() {
        val home = Host.launch()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Share starts a chooser that wraps a send intent, whose text ends with the app's store
        // listing path.
        click(home, R.id.share_nav)
        val chooser = Host.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=free.vpn.freedom.redfox.vpn.pro"))

        click(home, R.id.rate_nav)
        assertEquals("https://play.google.com/store/apps/details?id=free.vpn.freedom.redfox.vpn.pro", Host.nextStarted()!!.dataString)
        click(home, R.id.privacy_nav)
        assertEquals(Intent.ACTION_VIEW, Host.nextStarted()!!.action)
        click(home, R.id.faq_nav)
        // The FAQ screen is built and its first question is looked for anywhere in its view tree.
        val faq = Host.start<FaqActivity>(Host.nextStarted()!!)
        assertTrue(faq.getString(R.string.faq_q1) in texts(faq.window.decorView))
        click(home, R.id.about_nav)
        // About shows a dialog whose version label is checked word for word.
        assertEquals("Version 1.0.2", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_version).text.toString())

        // The drawer slides open through an animation that moves only while frames are drawn, so
        // the frames are drawn before its state is checked.
        click(home, R.id.menu_layout)
        Host.drawFrames(home)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, back only closes the drawer and does not move the task to the
        // back.
        home.onBackPressed()
        Host.drawFrames(home)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(shadowOf(home).isTaskMovedToBack)
    }
}
