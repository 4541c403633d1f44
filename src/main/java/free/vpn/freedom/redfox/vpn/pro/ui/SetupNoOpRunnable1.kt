package free.vpn.freedom.redfox.vpn.pro.ui

/**
 * Runs with no effect.
 */
internal object SetupNoOpRunnable1 : Runnable {
    override fun run() {
        // Do nothing
    }
}
