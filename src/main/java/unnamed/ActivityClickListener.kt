/*
 * Handles main-screen clicks by a type code fixed at construction. Type 0 opens the car manager
 * dialog, 1 opens the about screen, 2 and 3 confirm engine start or stop, 4 starts a delayed
 * status query, and 5 to 7 confirm door unlock, lock or open. The clicked view's id goes to each
 * dialog.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import car.control.presenter.SendQueryTask
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.activity.AboutActivity
import com.valtelio.rcc.smartcontrol.activity.MainActivity

class ActivityClickListener(val type: Int, val target: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (this.type) {
            // The view must be non-null for types that pass its id, or the double-bang throws.
            0 -> MainActivity.showManagerDialog(this.target, view!!.id, this.target.resources.getStringArray(R.array.car_manager))
            1 -> {
                val activity: Activity = this.target
                activity.startActivity(Intent(activity, AboutActivity::class.java))
            }
            2 -> this.target.showConfirmDialog(R.string.app_name, R.string.start_engine_dialog_msg_start, view!!.id)
            3 -> this.target.showConfirmDialog(R.string.app_name, R.string.start_engine_dialog_msg_stop, view!!.id)
            4 -> {
                this.target.showLoading(resId = R.string.engine_query)
                // Handler() binds to the looper of the clicking thread, so the query task runs
                // there 2000 ms later while loading shows.
                Handler().postDelayed(SendQueryTask.instance, 2000L)
            }
            5 -> this.target.showConfirmDialog(R.string.unlock_door, R.string.unlock_door_dialog_msg_unlock, view!!.id)
            6 -> this.target.showConfirmDialog(R.string.unlock_door, R.string.unlock_door_dialog_msg_lock, view!!.id)
            7 -> this.target.showConfirmDialog(R.string.unlock_door, R.string.unlock_door_dialog_msg_open, view!!.id)
            else -> throw NullPointerException()
        }
    }
}
