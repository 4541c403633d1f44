/*
 * Shows the frequently asked questions from a fixed layout; it holds no state and has no logic
 * beyond inflating activity_faq.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import free.vpn.freedom.redfox.vpn.pro.R

/**
 * The frequently asked questions with their answers.
 */
class FaqActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
    }
}
