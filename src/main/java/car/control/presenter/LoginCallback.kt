/*
 * On login success, tells the view if it is still referenced, then stores the response's random
 * code, or an empty string, as loginPwd.
 */
package car.control.presenter

import com.valtelio.rcc.smartcontrol.bean.LoginResponse

import app.base.PresenterView

import app.presenter.BaseObserver

class LoginCallback(val presenter: LoginPresenter, view: PresenterView) : BaseObserver<Any?>(view) {

    override fun onSuccess(data: Any?) {
        val response = data as LoginResponse
        presenter.viewRef.get()?.onLoginSuccess()
        presenter.loginPwd = response.randomCode ?: ""
    }

}
