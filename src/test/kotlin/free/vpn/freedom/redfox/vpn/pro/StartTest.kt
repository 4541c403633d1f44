package free.vpn.freedom.redfox.vpn.pro

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherLoadsTheConfigAndHomeShowsTheDefaultServerAndMethod() {
        val server = Host.configServer()
        try {
            val home = Host.launch()
            assertEquals("Germany", home.findViewById<TextView>(R.id.txt_server).text.toString())
            assertEquals("V2RAY", home.findViewById<TextView>(R.id.method_name_txt).text.toString())
            assertEquals("RedFox Premium", home.findViewById<TextView>(R.id.ad_title_txt).text.toString())
        } finally {
            server.stop()
        }
    }
}
