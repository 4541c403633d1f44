package free.vpn.freedom.redfox.vpn.pro.ui

/**
 * Runs with no effect.
 */
internal object SetupNoOpRunnable5 : Runnable {
    override fun run() {
        // Do nothing
    }
}
