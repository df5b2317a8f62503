/* Stand-in for the options picker library (not served): told the chosen rows on confirm. */
package pickerlistener

import android.view.View

interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?)
}
