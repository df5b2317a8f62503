/*
 * Builds a non-cancelable agreement dialog, fills its body from an HTML string resource, and
 * routes each of its four clickable views to a method of the caller's Callback. The dialog is only
 * created here and is never shown, so the owner reads the dialog field to show or dismiss it.
 * Every click handler goes through the callback field, which is set once in init.
 */
package app.loading

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import app.util.ScreenInfo
import com.valtelio.rcc.smartcontrol.R

/**
 * 用户协议的弹窗
 * */
class AgreementDialog(context: Context, callback: Callback) {
    var dialog: Dialog? = null

    var contentText: TextView
    var termsText: TextView
    var privacyText: TextView
    var agreeButton: Button
    var disagreeButton: Button
    var callback: Callback

    init {
        dialog = Dialog(context, R.style.dialog_loading_style)
        val contentView = View.inflate(context, R.layout.dialog_agreement, null)
        // ScreenInfo.screenWidth must be set before construction, because the !! throws
        // NullPointerException on null. A 1080-pixel width gives 1080 * 4 / 5 = 864 pixels, and
        // integer division drops any fraction.
        val width = ScreenInfo.screenWidth!!
        val param = ViewGroup.LayoutParams(width * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setContentView(contentView, param)
        // Back presses and outside taps cannot close it, so the callback's agree and disagree
        // handling decides when it goes away.
        dialog?.setCancelable(false)

        agreeButton = contentView.findViewById(R.id.btn_agree)
        disagreeButton = contentView.findViewById(R.id.btn_disagree)
        this.callback = callback

        contentText = contentView.findViewById(R.id.tv_content)
        termsText = contentView.findViewById(R.id.tv_terms)
        privacyText = contentView.findViewById(R.id.tv_privacy)
        // The flags overload exists from Android N. Older versions use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText.text = Html.fromHtml(context.getString(R.string.dialog_agreement_content), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            contentText.text = Html.fromHtml(context.getString(R.string.dialog_agreement_content))
        }

        agreeButton.setOnClickListener { v: View? ->
            this.callback.onAgree()
        }

        disagreeButton.setOnClickListener { v: View? ->
            this.callback.onDisagree()
        }

        // Both links pass the same URL and differ only in the string resource id, which the
        // callback receives as the type argument.
        termsText.setOnClickListener { v: View? -> this.callback.openLink("www.baidu.com", R.string.user_agreement) }

        privacyText.setOnClickListener { v: View? -> this.callback.openLink("www.baidu.com", R.string.privacy_policy) }
    }

    /**
     * 回调接口
     */
    interface Callback {
        /**
         * 打开用户协议或隐私政策
         * @param url url地址
         * @param type 类型
         */
        fun openLink(url: String, type: Int)

        fun onAgree()

        fun onDisagree()
    }
}
