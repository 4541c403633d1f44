/* Stand-in for the Google native ad templates (ad services are not rebuilt): the view a native ad fills. */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

class NativeTemplateStyle private constructor(val mainBackgroundColor: ColorDrawable?) {
    class Builder {
        private var background: ColorDrawable? = null

        fun withMainBackgroundColor(color: ColorDrawable) = apply { background = color }

        fun build() = NativeTemplateStyle(background)
    }
}

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setStyles(styles: NativeTemplateStyle) {
        styles.mainBackgroundColor?.let { background = it }
    }

    fun setNativeAd(nativeAd: NativeAd) {}
}
