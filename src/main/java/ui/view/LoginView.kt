/*
 * Callbacks for the login screen: success, a string-resource message, or error text.
 */
package ui.view

import app.base.PresenterView

interface LoginView : PresenterView {

    fun onLoginSuccess()

    fun showMessage(messageResId: Int)

    fun showError(msg: String)

}
