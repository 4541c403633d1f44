/*
 * Runs the app once as a user would open it. The config server starts first so the launcher's
 * request has an answer. Host.launch then follows the launcher to home. The main looper is idled
 * so posted work, such as the ad loads' no-fill callbacks, settles before the labels are printed
 * and the screen is drawn to a PNG.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import free.vpn.freedom.redfox.vpn.pro.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app from its launcher against the config server stand-in, prints what the home
 * screen shows and saves a picture of it to target/home.png. Run: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = Host.configServer()
        val home = Host.launch()
        // Idles once more so callbacks posted while home was being set up change the views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle()
        for ((label, id) in listOf(
            "Method" to R.id.method_name_txt, "Server" to R.id.txt_server, "Status" to R.id.connection_txt,
            "Ad title" to R.id.ad_title_txt, "Ad text" to R.id.ad_dec_txt, "Ad button" to R.id.ad_btn
        )) {
            println("$label: ${home.findViewById<TextView>(id).text}")
        }
        val root = home.window.decorView
        // The qualifiers fix the screen at 360 by 640 dp at xhdpi, twice the base density, so the
        // decor view and bitmap come to about 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Writes the PNG at quality 100. The target directory has to exist already, because
        // opening the file's output stream does not create it.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/home.png")
        server.stop()
    }
}
