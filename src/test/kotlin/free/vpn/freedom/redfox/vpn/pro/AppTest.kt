package free.vpn.freedom.redfox.vpn.pro

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.rewarded.RewardedAd
import com.tencent.mmkv.MMKV
import configserver.ConfigServer
import free.vpn.freedom.redfox.vpn.pro.ui.HomeActivity
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import start.Host
import v2ray.core.V2RayCore

/**
 * Each test runs the app against the config server stand-in, with the VPN permission granted, and
 * leaves no tunnel, ping request or ad behind for the next.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private lateinit var server: ConfigServer
    protected val mainStorage: MMKV get() = MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE)

    @Before
    fun startServer() {
        server = Host.configServer()
        ShadowVpnService.setPrepareResult(null)
        // The lifecycle library keeps the factory of AndroidViewModels, with its Application, in a static;
        // each test has a new Application, so a factory left by an earlier test is dropped.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() {
        server.stop()
        V2RayCore.stop()
        HomeActivity.GO_TO_PING = 0
        RewardedAd.testFill = null
    }

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    protected fun flag(activity: Activity) =
        shadowOf(activity.findViewById<ImageView>(R.id.iv_server_flag).drawable).createdFromResId

    protected fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    protected fun nextStartedClass() = Host.nextStarted()?.component?.className
}
