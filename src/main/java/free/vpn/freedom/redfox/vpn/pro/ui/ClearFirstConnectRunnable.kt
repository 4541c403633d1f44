/*
 * Posted 500 ms after a VPN start, this clears the first-connect flag on the activity and in its
 * app config.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

internal class ClearFirstConnectRunnable(
    private val runnable: ConnectButtonRunnable
) : Runnable {
    override fun run() {
        if (this.runnable.activity.firstConnect) {
            this.runnable.activity.appConfig.firstConnect = false
            this.runnable.activity.firstConnect = false
        }
    }
}
