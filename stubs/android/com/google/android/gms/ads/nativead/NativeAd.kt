/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a native ad. */
package com.google.android.gms.ads.nativead

abstract class NativeAd {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
