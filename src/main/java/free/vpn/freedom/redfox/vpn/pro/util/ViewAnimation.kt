package free.vpn.freedom.redfox.vpn.pro.util

import android.view.View

/**
 * Shows a section by fading it in, and hides it by fading it out.
 */
object ViewAnimation {
    interface AnimListener {
        fun onFinish()
    }

    fun expand(view: View, animListener: AnimListener) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).withEndAction { animListener.onFinish() }
    }

    fun collapse(view: View) {
        view.animate().alpha(0f).withEndAction { view.visibility = View.GONE }
    }
}
