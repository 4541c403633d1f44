package free.vpn.freedom.redfox.vpn.pro.ui

/**
 * This is a single object instance, so every use posts the same Runnable.
 */
object CloseDialogRunnable: Runnable{
    override fun run() {
        // Intentionally does nothing
    }

}
