package app.base

import com.valtelio.rcc.smartcontrol.R
import io.reactivex.disposables.Disposable

/**
 * getPresenter may return null, and addDisposable may receive a null handle.
 */
interface PresenterView {
    fun showLoading(message: String? = null, resId: Int = R.string.loading)

    fun hideLoading()

    fun showMessage(message: String, messageType: Int)

    fun getPresenter(): BasePresenter<out PresenterView>?

    fun addDisposable(disposable: Disposable?)
}
