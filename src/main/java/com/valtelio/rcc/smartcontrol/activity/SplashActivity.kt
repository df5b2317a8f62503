/*
 * Shows the splash screen, then after a short countdown opens MainActivity if a stored login
 * password exists, or LoginActivity if not. On first install initView shows the agreement dialog,
 * and onResume does not start the countdown while that dialog is showing. tickRunnable runs on the
 * handler and reschedules itself every second. onPause removes it and onResume posts it again, and
 * the countdown value is kept in between.
 */
package com.valtelio.rcc.smartcontrol.activity

import android.content.Intent
import android.os.Handler
import activity.SplashCallback
import app.util.Preference
import app.loading.AgreementDialog
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.base.BaseActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar
import app.log.Logger

@ExperimentalUnsignedTypes
class SplashActivity : BaseActivity() {

    private var agreementDialog: AgreementDialog? = null

    private val firstInstallPref = Preference("is_first_open", true)
    var isFirstInstall: Boolean by firstInstallPref

    private val loginPwdPref = Preference("device_login_password", "")
    private val loginPwd: String by loginPwdPref

    override fun getLayoutId(): Int = R.layout.activity_splash

    override val titleBar: MyTitleBar?
        get() = null

    override fun getTitleText(): String? = null

    override fun initView() {
        if (isFirstInstall) {
            agreementDialog = AgreementDialog(this, SplashCallback(this))
            if (agreementDialog?.dialog?.isShowing == false) {
                agreementDialog?.dialog?.show()
            }
        }
    }

    override fun initData() {
    }

    private var countdown: Int = 3
    val handler: Handler = Handler()

    val tickRunnable: Runnable by lazy { object: Runnable {
        override fun run() {
            handler.apply {
                // Rescheduling comes first, so the runnable keeps ticking until it is removed.
                // Starting at 3, runs at 0 s, 1 s and 2 s bring countdown to 2, 1 and 0, so
                // navigation happens about two seconds after posting.
                postDelayed(tickRunnable, 1000L)
            }
            countdown -= 1
            if (countdown <= 0) {
                // Removes the run scheduled just above, so nothing ticks after the activity
                // finishes.
                handler.removeCallbacks(tickRunnable)
                // the password itself is never written to the log
                Logger.log("登录密码：${if (loginPwd.isNotEmpty()) "******" else ""}")
                if (loginPwd.isNotEmpty()) {
                    this@SplashActivity.startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                } else {
                    this@SplashActivity.startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                }
                this@SplashActivity.finish()
            }
        }
    } }

    override fun onPause() {
        super.onPause()
        handler.apply {
            removeCallbacks(tickRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        if (agreementDialog?.dialog?.isShowing == true) {
            return
        }
        handler.apply {
            post(tickRunnable)
        }
    }
}
