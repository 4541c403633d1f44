/*
 * Reacts to a Boolean connection signal by updating HomeActivity's central button, status text and
 * saved server. A true value shows the connected look and copies the SELECTED_SERVER value from
 * mainStorage into sharedPreferences under CONNECTED_SERVER_KEY. A false value restores the ready
 * look and hides the usage panel, and null changes nothing. The static HomeActivity.GO_TO_PING
 * flag adds a one-time extra path on a true value: vibrate, possibly request an interstitial, then
 * open PingActivity.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import free.vpn.freedom.redfox.vpn.pro.Data
import free.vpn.freedom.redfox.vpn.pro.R

internal class ViewModelObserver(private val activity: HomeActivity) :
    Observer<Boolean> {
    /**
     * onChanged is called with each new value from the observed source. Every branch below changes
     * views, so it must run on the UI thread.
     */
    override fun onChanged(connected: Boolean?) {
        if (connected != null) {
            if (connected) {
                // When GO_TO_PING is 1, the handler vibrates and, for free servers, loads an
                // interstitial. It then resets the flag to 0, so later true values take the plain
                // branch, and opens the ping screen.
                if (HomeActivity.GO_TO_PING == 1){
                    // The system vibrator service is fetched and cast on each ping-path call, and
                    // it vibrates for 100 ms.
                    val v = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    v.vibrate(100)
                    // An ad is requested only when serverType equals "free" exactly. The load is
                    // asynchronous, so the code below, including the PingActivity start, runs
                    // before either callback fires.
                    if (activity.serverType == "free"){
                        try {
                            val adRequest = AdRequest.Builder().build()

                            InterstitialAd.load(activity, activity.appConfig.interstitialConnect, adRequest, object : InterstitialAdLoadCallback() {
                                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                    // The ad is stored on the activity first, so it is already in
                                    // place when loadConnectInterstitialAd runs.
                                    activity.connectInterstitial = interstitialAd

                                    Log.i("webTag22", "onAdLoaded")
                                    activity.loadConnectInterstitialAd()
                                }

                                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                    // Code to be executed when an ad request fails.
                                    Log.i("webTag22", loadAdError.message)
                                    // A failed load clears connectInterstitial, so no earlier ad
                                    // stays held after a failure.
                                    activity.connectInterstitial = null
                                }
                            })
                        }
                        catch (e: java.lang.Exception){
                            // Catches only errors thrown while building the request or starting
                            // the load. A failed load is reported through onAdFailedToLoad
                            // instead.
                            Log.i("webTag22", " mInterstitial1 has a error " + e)
                        }
                    }
                    activity.findViewById<TextView>(R.id.connection_txt).text = "Connected"
                    activity.findViewById<TextView>(R.id.tv_message_bottom_text).text = Data.StringCountDown
                    activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.drawable.on_connected)
                    activity.findViewById<ImageView>(R.id.center_off_img).alpha = 1f
                    val editor = activity.sharedPreferences.edit()
                    // If mainStorage is null, the safe call passes null. For SharedPreferences,
                    // putString with null removes the key instead of storing a value.
                    editor.putString(activity.CONNECTED_SERVER_KEY, activity.mainStorage?.decodeString("SELECTED_SERVER"))
                    editor.apply()
                    HomeActivity.GO_TO_PING = 0
                    // Opens the ping screen on top of the home screen without waiting for the ad
                    // load to finish.
                    activity.startActivity(Intent(activity, PingActivity::class.java))
                }
                else{
                    activity.findViewById<TextView>(R.id.connection_txt).text = "Connected"
                    activity.findViewById<TextView>(R.id.tv_message_bottom_text).text = Data.StringCountDown
                    activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.drawable.on_connected)
                    activity.findViewById<ImageView>(R.id.center_off_img).alpha = 1f
                    // These are the same view and storage updates as the ping path, without the
                    // vibration, ad or navigation.
                    val editor = activity.sharedPreferences.edit()
                    editor.putString(activity.CONNECTED_SERVER_KEY, activity.mainStorage?.decodeString("SELECTED_SERVER"))
                    editor.apply()
                }

            } else {
                activity.findViewById<TextView>(R.id.connection_txt).text = "The connection is ready"
                activity.findViewById<TextView>(R.id.tv_message_bottom_text).text = "00:00:00"
                activity.findViewById<ImageView>(R.id.center_off_img).setImageResource(R.drawable.off_connected)
                // Alpha is forced back to 1 in case a connecting blink left the button faded, and
                // the usage panel is hidden but keeps its space.
                activity.findViewById<ImageView>(R.id.center_off_img).alpha = 1f
                activity.findViewById<LinearLayout>(R.id.usage_layout).visibility = View.INVISIBLE
            }
        }
    }
}
