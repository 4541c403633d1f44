/*
 * Polls shared connection state from a background thread about twice a second and mirrors it onto
 * the home screen. Each pass sleeps 500 ms, then hands one block to the UI thread. That block
 * first handles a pending abort request. It then sets the server flag and name from
 * activity.Image, copies the traffic strings, and sets the central button, status text and usage
 * panel from connection_status. State is shared through the App globals (abortConnection,
 * connection_status, CountDown, isStart, ShowDailyUsage, stringDataUp, stringDataDown) and through
 * fields and methods of the HomeActivity passed in. The loop stops when activity.threadOpen
 * reports interrupted, or when an interrupt during sleep throws out of the loop.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.blinkt.openvpn.core.App.CountDown
import de.blinkt.openvpn.core.App.ShowDailyUsage
import de.blinkt.openvpn.core.App.abortConnection
import de.blinkt.openvpn.core.App.connection_status
import de.blinkt.openvpn.core.App.device_id
import de.blinkt.openvpn.core.App.isStart
import de.blinkt.openvpn.core.App.stringDataDown
import de.blinkt.openvpn.core.App.stringDataUp

import free.vpn.freedom.redfox.vpn.pro.Data
import free.vpn.freedom.redfox.vpn.pro.R

/**
 * Keeps a reference to the activity for the thread's whole life. Views are looked up with
 * findViewById on every pass rather than cached, so each pass works on whatever views the activity
 * holds at that moment.
 */
class OpenVpnUiThread(val activity: HomeActivity): Thread() {

    /**
     * One-shot flag, true until the first UI pass. That pass clears it and schedules the delayed
     * status post, and later passes skip that block. It is read and written only inside the posted
     * runnable, so only on the UI thread.
     */
    var showData = true

    /**
     * One-shot flag like showData, cleared on the first UI pass and touched only on the UI thread.
     */
    var showAnimation = true

    /**
     * Runs on this worker thread and touches no view itself. All view work sits inside the
     * runnable passed to runOnUiThread, since views may only be changed on the UI thread.
     */
    override fun run() {
        try {
            while (!activity.threadOpen.isInterrupted) {
                // Sets the refresh rate: one UI post about every 500 ms. runOnUiThread only queues
                // the block and returns without waiting. If the UI thread is slow, several passes
                // can therefore sit in its queue at once.
                sleep(500)
                // A new anonymous Runnable is built on every pass. It reads the shared globals at
                // the moment it runs on the UI thread, not at the moment it was posted.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {


                        // Someone click on abortConnection
                        if (abortConnection) {
                            // Cleared before anything else, so a single request is handled on one
                            // pass only, even if stopping throws below.
                            abortConnection = false
                            // For any status other than connected (2), nothing is stopped here.
                            // CountDown is set to 1 instead, and isStart is left unchanged.
                            if (connection_status != 2) {
                                CountDown = 1
                            }

                            // Only a connected session is actually stopped: first stop_vpn, then
                            // the timer cancel, the delayed posts and the daily-usage flag. If
                            // stop_vpn throws, the outer catch skips every later step in this try.
                            if (connection_status == 2) {
                                try {
                                    activity.stop_vpn()
                                    try {
                                        // Cancelled inside its own try, so a failed cancel still
                                        // lets the delayed posts and ShowDailyUsage run.
                                        activity.connectionTimer.cancel()
                                    }
                                    catch (e: Exception){
                                        val bundle: Bundle = Bundle()
                                        bundle.putString("device_id", device_id)
                                        bundle.putString("exception", "MA7" +e)
                                    }
                                    // These Handlers are built on the UI thread, so the empty
                                    // runnable runs there, 500 ms and 1000 ms after the stop.
                                    Handler().postDelayed(TickNoOpRunnable, 500)
                                    Handler().postDelayed(TickNoOpRunnable, 1000)
                                    // Set only after stop_vpn returned and the cancel was
                                    // attempted. It stays unchanged when stop_vpn throws.
                                    ShowDailyUsage = true
                                }
                                catch (e: Exception){
                                    val bundle: Bundle = Bundle()
                                    bundle.putString("device_id", device_id)
                                    bundle.putString("exception", "MA8" +e)
                                }

                                // Sits outside the try, so isStart is cleared after a connected
                                // abort whether or not stopping succeeded.
                                isStart = false

                            }

                        }




                        //----------------------------------------------------------//
                                                            //country image and text view//
                        //----------------------------------------------------------//
                        when (activity.Image) {
                            "luxemburg" -> {
                                // activity.Image is matched exactly and is case-sensitive. Each
                                // listed key sets both the flag drawable and the display name; for
                                // example "brazil" gives ic_flag_brazil and "Brazil". A key that
                                // differs only in case, such as "Brazil", falls to the else
                                // branch.
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_luxemburg)
                                activity.findViewById<TextView>(R.id.txt_server).text = "luxembourg"
                            }
                            "unitedarab" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_unitedarab)
                                activity.findViewById<TextView>(R.id.txt_server).text = "United Arab"
                            }
                            "singapore" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_singapore)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Singapore"
                            }
                            "estonia" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_estonia)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Estonia"
                            }
                            "brazil" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_brazil)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Brazil"
                            }
                            "canada" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_canada)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Canada"
                            }
                            "france" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_france)
                                activity.findViewById<TextView>(R.id.txt_server).text = "France"
                            }
                            "greece" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_greece)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Greece"
                            }
                            "poland" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_poland)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Poland"
                            }
                            "russia" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_russia)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Russia"
                            }
                            "sweden" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_sweden)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Sweden"
                            }
                            "finland" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_finland)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Finland"
                            }
                            "ukraine" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_ukraine)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Ukraine"
                            }
                            "germany" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_germany)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Germany"
                            }
                            "unitedkingdom" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_unitedkingdom)
                                activity.findViewById<TextView>(R.id.txt_server).text = "United Kingdom"
                            }
                            "india" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_india)
                                activity.findViewById<TextView>(R.id.txt_server).text = "India"
                            }
                            "italy" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_italy)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Italy"
                            }
                            "japan" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_japan)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Japan"
                            }
                            "spain" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_spain)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Spain"
                            }
                            "vietnam" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_vietnam)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Vietnam"
                            }
                            "southkorea" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_southkorea)
                                activity.findViewById<TextView>(R.id.txt_server).text = "South Korea"
                            }
                            "australia" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_australia)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Australia"
                            }
                            "thailand" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_thailand)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Thailand"
                            }
                            "switzerland" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_switzerland)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Switzerland"
                            }
                            "unitedstates" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_unitedstates)
                                activity.findViewById<TextView>(R.id.txt_server).text = "United State"
                            }
                            "denmark" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_denmark)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Denmark"
                            }
                            "netherlands" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_netherlands)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Netherlands"
                            }
                            "ireland" -> {
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_ireland)
                                activity.findViewById<TextView>(R.id.txt_server).text = "Ireland"
                            }
                            else -> {
                                // For a key that is not listed, only the flag changes to the
                                // unknown image. txt_server keeps whatever text it last had, so
                                // the name of an earlier server can stay on screen.
                                activity.findViewById<ImageView>(R.id.iv_server_flag).setImageResource(R.drawable.ic_flag_unknown_mali)
                            }
                        }


                        //----------------------------------------------------------//
                        //download and upload data//
                        //----------------------------------------------------------//
                        activity.findViewById<TextView>(R.id.up_txt).text = stringDataUp
                        // No formatting is done here. The up and down strings from App are shown
                        // exactly as they stand on every pass.
                        activity.findViewById<TextView>(R.id.down_txt).text = stringDataDown


                        //----------------------------------------------------------//
                        //This section of the code controls the central button.
                        // Its functionality is related to connection status changes//
                        //----------------------------------------------------------////
                        if (connection_status == 0){
                            // Status 0 is idle. The bottom text resets to the 00:00:00 clock, and
                            // the button image is cleared to transparent.
                            activity.findViewById<TextView>(R.id.connection_txt).text = "The connection is ready"
                            activity.findViewById<TextView>(R.id.tv_message_bottom_text).text = "00:00:00"
                            activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.color.transparent)
                            activity.findViewById<TextView>(R.id.txt_server).setTextColor(Color.parseColor("#908ea8"))


                            // Full opacity is restored because the connecting blink may have left
                            // the button at 0 or partway through a fade.
                            activity.findViewById<ImageView>(R.id.center_off_img).alpha = 1f


                            // INVISIBLE rather than GONE keeps the panel's space, so the layout
                            // does not shift between states.
                            activity.findViewById<LinearLayout>(R.id.usage_layout).visibility = View.INVISIBLE

                        }
                        else if (connection_status == 1){
                            // Status 1 is connecting. With enableConnectButton true, the button
                            // blinks. Otherwise it gets the same text and image but no blink, and
                            // its alpha is only logged.
                            if (activity.enableConnectButton) {
                                activity.findViewById<TextView>(R.id.connection_txt).text = "Connecting to " + activity.City
                                activity.findViewById<TextView>(R.id.txt_server).setTextColor(Color.parseColor("#908ea8"))
                                activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.drawable.disconnect_btn)


                                // Blink the central button while connecting
                                if (activity.findViewById<ImageView>(R.id.center_off_img).alpha == 1f) {
                                    // The fade direction alternates across passes. At alpha 1 a
                                    // 1000 ms fade to 0 starts, and once alpha reads exactly 0 a
                                    // later pass fades it back to 1. Passes come about 500 ms
                                    // apart, so a pass made mid-fade sees a value that is neither
                                    // 1 nor 0, and neither branch fires. Each half of the blink
                                    // therefore lasts at least one second. Setting duration after
                                    // alpha() still takes effect because the animator starts on
                                    // the next frame.
                                    activity.findViewById<ImageView>(R.id.center_off_img).animate().alpha(0f).duration =
                                        1000
                                } else if (activity.findViewById<ImageView>(R.id.center_off_img).alpha == 0f) {
                                    activity.findViewById<ImageView>(R.id.center_off_img).animate().alpha(1f).duration =
                                        1000
                                }

                                activity.findViewById<LinearLayout>(R.id.usage_layout).visibility = View.INVISIBLE

                            }

                            else{
                                activity.findViewById<TextView>(R.id.connection_txt).text = "Connecting to " + activity.City
                                activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.drawable.disconnect_btn)
                                // Logs the current alpha under webTag. This branch never resets
                                // the alpha, so the value left by an earlier blink stays.
                                Log.i("webTag", "alpha is " + activity.findViewById<ImageView>(R.id.center_off_img).alpha)

                                activity.findViewById<LinearLayout>(R.id.usage_layout).visibility = View.INVISIBLE
                            }
                        }
                        else if (connection_status == 2) {
                            // Status 2 is connected. Data.StringCountDown is copied again on every
                            // pass, so the bottom text follows its changes with up to about 500 ms
                            // of delay. The button is forced back to full opacity after any blink.
                            activity.findViewById<TextView>(R.id.connection_txt).text = "Connected"
                            activity.findViewById<TextView>(R.id.tv_message_bottom_text).text = Data.StringCountDown
                            activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.drawable.disconnect_btn)
                            activity.findViewById<LinearLayout>(R.id.usage_layout).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.center_off_img).alpha = 1f
                        }

                        else if (connection_status == 3){
                            // Status 3 shows a warning and clears the button image. A
                            // connection_status outside 0 to 3 changes none of the button, text or
                            // panel views on this pass.
                            activity.findViewById<TextView>(R.id.connection_txt).text = "Dangerous VPN apps found"
                            activity.findViewById<TextView>(R.id.txt_server).setTextColor(Color.parseColor("#908ea8"))
                            activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.color.transparent)
                            activity.findViewById<ImageView>(R.id.center_off_img).alpha = 1f


                            activity.findViewById<LinearLayout>(R.id.usage_layout).visibility = View.INVISIBLE
                        }


                        if (activity.hasInternetConnection()){
                            if (connection_status != 0 && connection_status != 1 && connection_status != 2){
                            }
                        }




                        //----------------------------------------------------------//
                        //on the first pass the status data is shown a bit later
                        //----------------------------------------------------------//
                        if (showData) {
                            // Cleared before the status check, so this block runs on the first
                            // pass only. If the status is outside 0 to 3 on that pass, nothing is
                            // posted and the chance is gone for the life of this thread.
                            showData = false
                            if (connection_status == 0) {
                                // Each status posts the same empty runnable, delayed by 1000 ms
                                // from the first pass.
                                Handler().postDelayed(SetupNoOpRunnable, 1000)
                            } else if (connection_status == 1) {
                                Handler().postDelayed(SetupNoOpRunnable, 1000)
                            } else if (connection_status == 2) {
                                Handler().postDelayed(SetupNoOpRunnable, 1000)
                            } else if (connection_status == 3) {
                                Handler().postDelayed(SetupNoOpRunnable, 1000)
                            }
                        }

                        if (showAnimation) {
                            showAnimation = false
                            if (connection_status == 0 || connection_status == 1) {
                            } else if (connection_status == 2) {
                            } else if (connection_status == 3) {
                            }
                        }
                    }
                })
            }
        } catch (e: InterruptedException) {
            // Reached when an interrupt arrives during sleep. The loop is left and run returns,
            // which ends the thread.
            val bundle: Bundle = Bundle()
            bundle.putString("device_id", device_id)
            bundle.putString("exception", "MA9" + e)
        }
    }

}
