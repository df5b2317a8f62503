package app.base

import com.valtelio.rcc.smartcontrol.R
import io.reactivex.disposables.Disposable

/**
 * getPresenter may return null, and onDeviceChanged may receive a null device.
 */
interface PresenterView {
    fun showLoading(message: String? = null, resId: Int = R.string.loading)

    fun hideLoading()

    fun showMessage(message: String, messageType: Int)

    fun getPresenter(): BasePresenter<out PresenterView>?

    fun onDeviceChanged(device: Disposable?)
}
