/*
 * Handles a tap on the reconnect control. When RccSmartControlApp reports it is initialized, a
 * dialog asks whether to drop the current connection. Confirming disconnects the device held by
 * BleCommandSender and starts a new scan through MainActivity.startScanWithChecks. Otherwise the
 * scan starts straight away.
 */
package activity

import android.content.DialogInterface
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.clj.fastble.BleManager
import app.bluetooth.BleCommandSender
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import app.log.Logger

/**
 * Retry click listener.
 *
 * 重试点击监听
 *
 * @property activity MainActivity
 * @constructor
 */
class RetryClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.info("点击重新连接......")
        if (RccSmartControlApp.isInitialized) {
            AlertDialog.Builder(activity).apply {
                // title头设置
                setTitle(R.string.tip_disconnect)
                setMessage("确定断开当前连接？")

                // button设置
                setPositiveButton(R.string.disconnect, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        BleManager.getInstance().disconnect(BleCommandSender.getInstance().device)
                        // The scan is posted 100 ms later on the Looper of the thread handling the
                        // click, rather than run right after the disconnect call.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                activity.startScanWithChecks()
                            }
                        }, 100)
                    }
                })
                // The neutral button has no listener, so it only closes the dialog.
                setNeutralButton(R.string.cancel, null)
            }.show()
        } else {
            activity.startScanWithChecks()
        }
    }
}
