package activity

import androidx.core.app.ActivityCompat as PermissionRequester
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import java.lang.Runnable as PermissionCallback
import java.lang.ref.WeakReference

/**
 * Weak activity callback.
 */
class WeakActivityCallback constructor(activity: MainActivity): PermissionCallback {

    /**
     * Held weakly so a pending permission callback does not keep the activity alive; run does
     * nothing once it has been collected.
     */
    private val activityRef: WeakReference<MainActivity?>

    init {
        activityRef = WeakReference(activity)
    }

    override fun run() {
        val activity = activityRef.get()
        if (activity == null) {
            return
        }
        PermissionRequester.requestPermissions(activity, LocationPermissions.LOCATION_PERMISSIONS, 0)
    }
}
