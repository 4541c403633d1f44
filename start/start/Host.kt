package start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import configserver.ConfigServer
import de.blinkt.openvpn.core.OpenVPNService
import free.vpn.freedom.redfox.vpn.pro.ui.HomeActivity
import free.vpn.freedom.redfox.vpn.pro.ui.SplashActivity
import free.vpn.freedom.redfox.vpn.pro.web_service.ApiInterface
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays Android's part for the app under Robolectric, and nothing more: it starts the activities
 * that the app asks for, hands out the OpenVPN service's binder and runs the main looper.
 */
object Host {
    /** Starts the config server stand-in and points the app at it. */
    fun configServer(): ConfigServer = ConfigServer().start().also { ApiInterface.BASE_URL = it.baseUrl }

    /** Binding OpenVPNService gives the service's own binder, as Android would. */
    fun offerOpenVpnService() {
        val app = RuntimeEnvironment.getApplication()
        val binder = Robolectric.buildService(OpenVPNService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, OpenVPNService::class.java), binder)
    }

    /** Runs the main looper until [done] holds, giving other threads (Retrofit's) time in between. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting on the app" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Draws the activity's frames for a second, as the display would; drawing drives its view animations. */
    fun drawFrames(activity: Activity) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(60) {
            root.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** The next activity that the app started, as an intent; null when there is none. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The next service that the app started, as an intent, leaving out its OpenVPN service bindings. */
    fun nextStartedService(): Intent? = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        .firstOrNull { it.action != OpenVPNService.START_SERVICE }

    /** Creates and starts the next service that the app started, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Service> startService(): T {
        val intent = nextStartedService()!!
        val service = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get()
    }

    /** Creates and shows the activity that [intent] names. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Starts the app from its launcher and follows it to the screen that it opens. */
    fun launch(): HomeActivity {
        offerOpenVpnService()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil { nextStarted().also { next = it } != null }
        return start(next!!)
    }
}
