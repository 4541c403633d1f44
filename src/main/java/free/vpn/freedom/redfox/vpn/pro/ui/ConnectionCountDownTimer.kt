/*
 * Runs one connection attempt as a once-per-second countdown on the shared App.CountDown, which
 * ConnectButtonRunnable sets to 30. Each tick lowers the counter and saves the remaining count
 * once the status reads 2. From 20 down it re-enables the connect button, and at 1 it stops the
 * VPN and clears App.isStart. onFinish is empty, so all the work happens in onTick.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log

import de.blinkt.openvpn.core.App

internal class ConnectionCountDownTimer(
    private val runnable: ConnectButtonRunnable,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        App.CountDown -= 1

        if (App.connection_status == 2) {
            // Cancelling stops later ticks, but this tick still goes through the checks below with
            // the current count.
            this.runnable.activity.connectionTimer.cancel()
            val editor: android.content.SharedPreferences.Editor =
                this.runnable.activity.getSharedPreferences("settings_data", Context.MODE_PRIVATE).edit()

            // store the remaining connection time
            editor.putString("connection_time", App.CountDown.toString()).apply()

            Log.i("webTag", "onTick: ${App.CountDown}")

            if (App.CountDown >= 25 &&
                this.runnable.activity.getSharedPreferences(
                    "settings_data",
                    Context.MODE_PRIVATE
                ).getString("rate", "false") == "false"
            ) {
                val handler = Handler()
            }

        }

        // after 10 secounds we have connection connect button will enablem for user
        if (App.CountDown <= 20) {
            this.runnable.activity.enableConnectButton = true
        }

        // once the countdown reaches 1 we need to disconnect VPN
        if (App.CountDown <= 1) {
            // Starting from 30, the 29th tick brings the count to 1, so the tick path stops the
            // VPN before the 32 s timer would finish.
            this.runnable.activity.connectionTimer.cancel()
            try {
                this.runnable.activity.stop_vpn()
                Handler().postDelayed(TickNoOpRunnable, 500)
                Handler().postDelayed(TickNoOpRunnable, 1000)
                App.ShowDailyUsage = true
            } catch (e: java.lang.Exception) {
                val bundle = Bundle()
                bundle.putString("device_id", App.device_id)
                bundle.putString("exception", "MA3$e")
            }

            // This is cleared even when stop_vpn throws, so the next tap on the button takes the
            // start path again.
            App.isStart = false
        }
    }

    override fun onFinish() {
    }
}
