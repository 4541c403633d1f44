/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): every load reports no fill
 * on the main thread, so the app's no-ad paths run. Only a test's own call may make a load succeed
 * (RewardedAd.testFill).
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    companion object {
        /** Tells the callback, on the main thread, that no ad was there to serve. */
        @JvmStatic
        fun reportNoFill(report: (LoadAdError) -> Unit) {
            Handler(Looper.getMainLooper()).post { report(LoadAdError(3, "No fill.")) }
        }
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val LARGE_BANNER = AdSize(320, 100)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = LoadAdError.reportNoFill { adListener?.onAdFailedToLoad(it) }

    /** With no ad ever loaded, the banner takes no room. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(0, 0)
}

class AdLoader private constructor(private val listener: AdListener?) {
    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null

        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener) = this

        fun withAdListener(adListener: AdListener) = apply { listener = adListener }

        fun build() = AdLoader(listener)
    }

    fun loadAd(request: AdRequest) = LoadAdError.reportNoFill { listener?.onAdFailedToLoad(it) }
}
