/*
 * A Runnable whose run method does nothing, so posting it has no effect.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

internal object SetupNoOpRunnable : Runnable {
    override fun run() {
        // Do nothing
    }
}
