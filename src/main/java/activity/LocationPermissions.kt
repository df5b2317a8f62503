/*
 * Coarse and fine location permissions, requested together by WeakActivityCallback.
 */
package activity

import android.Manifest

/**
 * Location permissions.
 */
object LocationPermissions {
    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
}
