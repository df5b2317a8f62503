/*
 * When run, asks MainActivity for the location permissions with request code 0. The activity is
 * held only weakly, so a pending callback does not keep it alive; if it has been collected,
 * nothing happens.
 */
package activity

import androidx.core.app.ActivityCompat
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import java.lang.ref.WeakReference

/**
 * Weak activity callback.
 */
class WeakActivityCallback constructor(activity: MainActivity): Runnable {

    private val activityRef: WeakReference<MainActivity?>

    init {
        activityRef = WeakReference(activity)
    }

    override fun run() {
        val activity = activityRef.get()
        if (activity == null) {
            return
        }
        ActivityCompat.requestPermissions(activity, LocationPermissions.LOCATION_PERMISSIONS, 0)
    }
}
