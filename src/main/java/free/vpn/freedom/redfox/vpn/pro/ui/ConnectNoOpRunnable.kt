/*
 * Does nothing when it runs one second after a VPN start.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

internal object ConnectNoOpRunnable : Runnable {
    override fun run() {
        // Do nothing
    }
}
