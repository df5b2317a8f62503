package activity

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnItemClickListener
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import app.adapter.BottomDialogAdapter

/**
 * Main activity callback.
 *
 * 主界面回调
 *
 * @property activity MainActivity
 * @param adapter BottomDialogAdapter
 * @property position Int
 * @constructor
 */
class MainActivityCallback(
    private val activity: MainActivity,
    adapter: BottomDialogAdapter,
    private val position: Int
) : OnItemClickListener {
    override fun onItemClick(dialog: DialogPlus, item: Any?, view: View?, pos: Int) {
        // The dialog closes before the action runs. position is fixed at construction; pos is the
        // item tapped in the dialog.
        dialog.dismiss()
        activity.onControlClick(position, pos)
    }
}
