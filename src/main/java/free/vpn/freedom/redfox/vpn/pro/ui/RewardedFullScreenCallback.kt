/*
 * Receives full-screen events for a rewarded ad that RewardedLoadCallback attached, and keeps
 * HomeActivity's ad fields and premium connect in step with them. Showing the ad clears the stored
 * ad. Dismissal asks for a new ad and starts V2Ray only if activity.isGetRewarded is set;
 * otherwise it tells the user to watch the ad. Both the failure path and the no-reward path pick
 * their toast text by comparing the default locale's display language with a fixed escaped name.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.util.Log
import android.widget.Toast

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import java.util.Locale

import me.drakeet.support.toast.ToastCompat

class RewardedFullScreenCallback(
    private val activity: HomeActivity
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        // Called when ad is shown.
        Log.d(activity.TAG, "Ad was shown.")
        // Dropping the shown ad here keeps the activity from trying to show the same object a
        // second time.
        activity.rewardedAdLoaded = false
        activity.mRewardedAd = null
    }

    /**
     * The stored ad and the loaded flag are left unchanged on this path; only a toast is shown.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Called when ad fails to show.
        Log.d(activity.TAG, "Ad failed to show.")
        val locale = Locale.getDefault()
        if (locale.displayLanguage == "\u0641\u0627\u0631\u0633\u06cc") {
            ToastCompat.makeText(
                activity,
                "\u062f\u0631\u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f\u0647. \u0627\u0628\u062a\u062f\u0627 \u0628\u0647 \u06cc\u06a9 \u0633\u0631\u0648\u0631 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0648\u0635\u0644 \u0634\u0648\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            ToastCompat.makeText(
                activity,
                "we have problem to show ad. please use free server",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun onAdDismissedFullScreenContent() {
        Log.d(activity.TAG, "Ad was dismissed.")
        // The shown ad is used up, so the next premium connect gets a new one.
        activity.loadAdmobReward()

        if (activity.isGetRewarded) {
            activity.startV2Ray()
            // The flag is reset so a later dismissal without a reward does not start V2Ray again.
            activity.isGetRewarded = false
        } else {
            val locale = Locale.getDefault()
            if (locale.displayLanguage == "\u0641\u0627\u0631\u0633\u06cc") {
                ToastCompat.makeText(
                    activity,
                    "\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0633\u0631\u0648\u0631 \u067e\u0631\u06cc\u0645\u06cc\u0648\u0645 \u0628\u0627\u06cc\u062f \u062a\u0628\u0644\u06cc\u063a \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0646\u06cc\u062f",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                ToastCompat.makeText(
                    activity,
                    "You should be wahtch ad for connect to premium  server",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
