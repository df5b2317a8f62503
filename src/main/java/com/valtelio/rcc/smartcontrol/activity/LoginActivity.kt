/*
 * Handles login by phone number and SMS code. Two LoginButtonListener instances on the validate
 * and login buttons check the typed number and call ApiClient. Responses go through
 * PasswordCallback or LoginCallback to a new LoginPresenter, which reports back through the
 * LoginView methods here. showMessage disables the validate button and starts a 90-second
 * countdown. onLoginSuccess stores the number and moves on to MainActivity.
 */
package com.valtelio.rcc.smartcontrol.activity

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import activity.ValidateCodeTimer
import app.api.ApiClient
import app.base.BasePresenter
import app.schedule.IoMainTransformer
import app.util.PhoneUtils
import app.util.Preference
import app.util.ToastUtil
import car.control.presenter.LoginCallback
import car.control.presenter.LoginPresenter
import car.control.presenter.PasswordCallback
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.base.MvpActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar
import com.valtelio.rcc.smartcontrol.view.base.BaseEditText
import ui.view.LoginView

@ExperimentalUnsignedTypes
class LoginActivity : MvpActivity(),
    LoginView {

    /**
     * loginPhoneNum reads and writes through this Preference under the key login_phone_num, using
     * the given default when nothing is stored.
     */
    private val phoneNumPref = Preference("login_phone_num", "123456")
    private var loginPhoneNum: String by phoneNumPref

    private var countDownTimer: CountDownTimer? = null

    override fun getPresenter(): BasePresenter<*> = LoginPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_login

    override val titleBar: MyTitleBar?
        get() = null

    override fun getTitleText(): String? = null

    override fun initView() {
    }

    override fun initData() {
        // Kind 0 requests a code and kind 1 verifies it. Any other kind throws.
        findViewById<Button>(R.id.btn_validate).setOnClickListener(LoginButtonListener(0, this))
        findViewById<Button>(R.id.btn_login).setOnClickListener(LoginButtonListener(1, this))
    }

    override fun isLightStatusBar(): Boolean = false

    override fun showError(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showMessage(@StringRes strId: Int) {
        val msg: String = getString(strId)
        ToastUtil.showToast(msg)

        findViewById<Button>(R.id.btn_validate).isEnabled = false

        // 90 × 1000 = 90000 ms in total, ticking every 1000 ms. The timer is kept in a field so
        // that onDestroy can cancel it.
        countDownTimer =
            ValidateCodeTimer(this, 1000 * 90, 1000)
        countDownTimer?.start()
    }

    override fun onLoginSuccess() {
        val phoneNum: String = findViewById<BaseEditText>(R.id.et_phone).text.toString()
        // The number is read from the field when login succeeds, so whatever is typed at that
        // moment becomes the stored preference.
        loginPhoneNum = phoneNum
        this.startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen from the back stack, so pressing Back in MainActivity
        // does not return here.
        this.finish()
    }

    class LoginButtonListener(private val kind: Int, private val activity: LoginActivity) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    val presenter = LoginPresenter(activity)
                    val phoneNum: String = activity.findViewById<BaseEditText>(R.id.et_phone).text.toString()
                    // The number is checked with a +86 prefix against region 86, so the field
                    // should hold a local number. An invalid number only shows a toast and sends
                    // no request.
                    if (!PhoneUtils.isPhoneNumberValid("+86$phoneNum", "86")) {
                        presenter.viewRef.get()?.showError("请输入正确的手机号")
                    } else {
                        val observable = ApiClient.apiService.getSmsCode(phoneNum).compose(IoMainTransformer())
                        observable.subscribe(PasswordCallback(presenter, presenter.view))
                    }
                }
                1 -> {
                    val presenter = LoginPresenter(activity)
                    val phoneNum: String = activity.findViewById<BaseEditText>(R.id.et_phone).text.toString()
                    val code: String = activity.findViewById<BaseEditText>(R.id.et_code).text.toString()
                    if (!PhoneUtils.isPhoneNumberValid("+86$phoneNum", "86")) {
                        presenter.viewRef.get()?.showError("请输入正确的手机号")
                    } else if (code.isEmpty()) {
                        presenter.viewRef.get()?.showError("请输入验证码")
                    } else {
                        val observable = ApiClient.apiService.checkSmsCode(phoneNum, code).compose(IoMainTransformer())
                        observable.subscribe(LoginCallback(presenter, presenter.view))
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not tick after the activity is gone.
        countDownTimer?.cancel()
    }
}
