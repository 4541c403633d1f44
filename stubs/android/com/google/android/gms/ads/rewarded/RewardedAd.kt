/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a load reports no fill
 * unless a test's own call set testFill. Showing an ad plays it at once: shown, the reward when the
 * ad carries one (the user watched it to the end), dismissed.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem(private val amount: Int, private val type: String) {
    fun getAmount() = amount
    fun getType() = type
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class RewardedAd(private val reward: RewardItem?) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        reward?.let { listener.onUserEarnedReward(it) }
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        /** The ad that the next load delivers; null, the default, answers no fill. */
        @JvmStatic
        var testFill: RewardedAd? = null

        @JvmStatic
        fun load(context: Context, adUnitId: String?, request: AdRequest, callback: RewardedAdLoadCallback) {
            val ad = testFill ?: return LoadAdError.reportNoFill { callback.onAdFailedToLoad(it) }
            testFill = null
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(ad) }
        }
    }
}
