/*
 * On success, shows the login_password_success string on the login view, if the view is still
 * referenced.
 */
package car.control.presenter

import com.valtelio.rcc.smartcontrol.R

import app.base.PresenterView

import app.presenter.BaseObserver

class PasswordCallback(val presenter: LoginPresenter, view: PresenterView) : BaseObserver<Any?>(view) {

	override fun onSuccess(data: Any?) {
		presenter.viewRef.get()?.showMessage(R.string.login_password_success)
	}
}
