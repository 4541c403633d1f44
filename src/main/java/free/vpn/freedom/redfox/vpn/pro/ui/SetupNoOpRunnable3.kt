package free.vpn.freedom.redfox.vpn.pro.ui

/**
 * Runs with no effect.
 */
internal object SetupNoOpRunnable3 : Runnable {
    override fun run() {
        // Do nothing
    }
}
