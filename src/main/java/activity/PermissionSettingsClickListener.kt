package activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.valtelio.rcc.smartcontrol.activity.MainActivity

/**
 * Opens this app's page of the system settings, where the location permission can be turned on.
 */
class PermissionSettingsClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
