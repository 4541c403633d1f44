/*
 * Does nothing; ConnectionCountDownTimer posts it twice after stopping the VPN.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

internal object TickNoOpRunnable : Runnable {
    override fun run() {
        // Do nothing
    }
}
