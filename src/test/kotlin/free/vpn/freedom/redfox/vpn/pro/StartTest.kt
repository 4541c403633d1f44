package free.vpn.freedom.redfox.vpn.pro

import org.junit.Assert.assertEquals
import org.junit.Test
import start.Host

class StartTest : AppTest() {
    @Test
    fun launcherLoadsTheConfigAndHomeShowsTheDefaultServerAndMethod() {
        val home = Host.launch()
        assertEquals("Germany", text(home, R.id.txt_server))
        assertEquals("V2RAY", text(home, R.id.method_name_txt))
        assertEquals("RedFox Premium", text(home, R.id.ad_title_txt))
    }
}
