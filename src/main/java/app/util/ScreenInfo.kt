/*
 * Global holder for display values that other code sets before reading, as AgreementDialog does
 * with screenWidth.
 */
package app.util

import android.util.DisplayMetrics

object ScreenInfo {
    @JvmField
    var displayMetrics: DisplayMetrics? = null

    @JvmField
    var screenWidth: Int? = null



}
