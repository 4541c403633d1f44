/*
 * Handles a tap on the connect button, choosing start or stop from the shared App.isStart flag. A
 * start launches the VPN, posts ClearFirstConnectRunnable, resets App.CountDown and starts a
 * ConnectionCountDownTimer, which later re-enables the button. A stop only opens the close dialog,
 * and only after that timer has set enableConnectButton.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.os.Bundle
import android.os.Handler
import android.util.Log

import de.blinkt.openvpn.core.App

/**
 * @see HomeActivity.connectionBTN
 */
internal class ConnectButtonRunnable(
    val activity: HomeActivity
) : Runnable {
    override fun run() {

        if (!App.isStart) {
            // If vpn is not connected yet and the user is simply clicking on connect button
            if (activity.hasInternetConnection()) {

                // App.isStart is set last, so if any step throws it stays false and the next tap
                // tries to start again.
                try {
                    activity.start_vpn(activity.File)
                    val handler = Handler()
                    handler.postDelayed(
                        ClearFirstConnectRunnable(this),
                        500
                    )

                    handler.postDelayed(ConnectNoOpRunnable, 1000)
                    // The timer lowers this by 1 on each tick, and its thresholds at 20 and 1
                    // assume it starts at 30.
                    App.CountDown = 30
                    try {
                        activity.connectionTimer = ConnectionCountDownTimer(this, 32000, 1000)
                    } catch (e: Exception) {
                        val bundle = Bundle()
                        bundle.putString("device_id", App.device_id)
                        bundle.putString("exception", "MA4$e")
                    }
                    activity.connectionTimer.start()
                    activity.enableConnectButton = false
                    App.isStart = true
                } catch (e: Exception) {
                    val bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA5$e")
                }


            }
        } else {
            // if vpn connection already started and we have to disconnect it
            Log.i("webTag", "connection_status: ${App.connection_status}")
            Log.i("webTag", "EnableConnectButton ${activity.enableConnectButton}")
            // Until the timer re-enables the button, taps on a started connection do nothing.
            if (activity.enableConnectButton) {
                activity.showCloseDialog()
            }
        }
    }
}
