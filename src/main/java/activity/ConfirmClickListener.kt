/*
 * Runs the wrapped callback on any dialog button click, whichever dialog or button it was.
 */
package activity

import android.content.DialogInterface

/**
 * Confirm click listener.
 */
class ConfirmClickListener constructor(private val callback : Runnable): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, position: Int) {
        callback.run()
    }
}
