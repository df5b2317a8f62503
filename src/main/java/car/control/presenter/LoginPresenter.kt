/*
 * Presenter whose loginPwd property delegates to a Preference keyed device_login_password with an
 * empty default.
 */
package car.control.presenter

import app.base.BasePresenter

import ui.view.LoginView

import app.util.Preference

class LoginPresenter(val view: LoginView) : BasePresenter<LoginView>(view) {

    private val passwordPref = Preference("device_login_password", "")

    var loginPwd: String by passwordPref

}
