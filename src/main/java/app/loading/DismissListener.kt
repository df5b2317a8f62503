/*
 * Hides the owning LoadingDialog's indicator with its animated hide each time the dialog is
 * dismissed.
 */
package app.loading

import android.content.DialogInterface

class DismissListener(val owner: LoadingDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        owner.indicator.smoothToHide()
    }
}
