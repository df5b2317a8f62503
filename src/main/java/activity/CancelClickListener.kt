package activity

import android.content.DialogInterface
import java.lang.Runnable as PermissionCallback

/**
 * Cancel click listener.
 */
class CancelClickListener constructor(private val callback : PermissionCallback): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, position: Int) {
        // The dialog and the pressed button are not used; the callback runs on every click.
        callback.run()
    }
}
