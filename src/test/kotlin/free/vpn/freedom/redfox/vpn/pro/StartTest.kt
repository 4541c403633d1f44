/*
 * Checks the launcher's two outcomes. When the configuration loads, home shows the default server,
 * the V2RAY method and the ad title. When the config address points at a closed port, the launcher
 * shows the failure toast and starts no activity.
 */
package free.vpn.freedom.redfox.vpn.pro

import free.vpn.freedom.redfox.vpn.pro.ui.SplashActivity
import free.vpn.freedom.redfox.vpn.pro.web_service.ApiInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import start.Host

class StartTest : AppTest() {
    @Test
    fun launcherLoadsTheConfigAndHomeShowsTheDefaultServerAndMethod() {
        val home = Host.launch()
        assertEquals("Germany", text(home, R.id.txt_server))
        assertEquals("V2RAY", text(home, R.id.method_name_txt))
        assertEquals("RedFox Premium", text(home, R.id.ad_title_txt))
    }

    @Test
    fun whenTheConfigCannotLoadTheLauncherSaysSoAndStays() {
        // ServerSocket(0) takes a free port and closes again at once, so requests to that port are
        // refused.
        ApiInterface.BASE_URL = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/app/"
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The failed load is reported from another thread, so the main looper is run until the
        // toast appears.
        Host.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_config_failed), ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStarted())
    }
}
