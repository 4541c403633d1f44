/*
 * Stores each loaded rewarded ad on HomeActivity and attaches RewardedFullScreenCallback to it, so
 * show and dismiss events reach the activity. A failed load clears both the stored ad and the
 * loaded flag.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedLoadCallback(
    private val activity: HomeActivity
) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Handle the error.
        Log.d(activity.TAG, loadAdError.message)
        activity.mRewardedAd = null
        activity.rewardedAdLoaded = false

    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        activity.mRewardedAd = rewardedAd
        activity.mRewardedAd!!.fullScreenContentCallback =
            RewardedFullScreenCallback(activity)
        Log.d(activity.TAG, "Ad was loaded.")

    }
}
