/*
 * Handles the splash screen's agreement dialog: agreeing clears the first-install flag and posts
 * the activity's tick runnable, disagreeing finishes the activity, and a link opens a web view
 * screen with the given title and URL.
 */
package activity

import android.content.Intent
import android.os.Bundle

import app.loading.AgreementDialog
import com.valtelio.rcc.smartcontrol.activity.SplashActivity
import com.valtelio.rcc.smartcontrol.activity.WebViewActivity

class SplashCallback(val activity: SplashActivity) : AgreementDialog.Callback {
    override fun onAgree() {
        activity.isFirstInstall = false
        activity.handler.post(activity.tickRunnable)
    }

    override fun onDisagree() {
        activity.finish()
    }

    override fun openLink(url: String, title: Int) {
        val bundle = Bundle().apply {
            putString("bar_title", activity.getString(title))
            putString("web_url", url)
        }
        activity.startActivity(Intent(activity, WebViewActivity::class.java).apply { putExtras(bundle) })
    }
}
