package app.base

import c4.b

/**
 * getPresenter may return null, and onDeviceChanged may receive a null device.
 */
interface PresenterView {
    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String, messageType: Int)

    fun getPresenter(): BasePresenter<out PresenterView>?

    fun onDeviceChanged(device: b?)
}
