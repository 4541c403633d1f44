package free.vpn.freedom.redfox.vpn.pro.ui

import android.app.Dialog
import android.view.View

/**
 * Closes the dialog and leaves everything else as it is.
 */
internal class CloseDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
