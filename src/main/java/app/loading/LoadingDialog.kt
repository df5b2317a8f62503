/*
 * Wraps a non-cancelable dialog that holds a text label and an animated indicator. The views are
 * exposed as fields so callers can change the label and show or dismiss the dialog. It hands
 * itself to DismissListener so that the listener can reach the indicator when the dialog closes.
 */
package app.loading

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.valtelio.rcc.smartcontrol.R
import com.wang.avi.AVLoadingIndicatorView

class LoadingDialog(context: Context) {
    var dialog: Dialog? = null
    var text: TextView
    var indicator: AVLoadingIndicatorView

    init {
        dialog = Dialog(context, R.style.dialog_loading_style)
        val contentView = View.inflate(context, R.layout.dialog_loading, null)
        dialog?.setCancelable(false)
        dialog?.setContentView(contentView)

        text = contentView.findViewById(R.id.loading_text)
        indicator = contentView.findViewById(R.id.indicator)
        dialog?.setOnDismissListener(DismissListener(this))
    }


}
