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
 * @property buttonId Int
 * @constructor
 */
class MainActivityCallback(
    private val activity: MainActivity,
    adapter: BottomDialogAdapter,
    private val buttonId: Int
) : OnItemClickListener {
    override fun onItemClick(dialog: DialogPlus, item: Any?, view: View?, position: Int) {
        // The dialog closes before the action runs. buttonId is fixed at construction; position is
        // the item tapped in the dialog.
        dialog.dismiss()
        activity.onControlClick(buttonId, position)
    }
}
