/*
 * Forwards the activity's life cycle to one presenter. It also owns a loading dialog, made on
 * first use and reused after. It collects Rx disposables so they all end in onDestroy.
 * PresenterView calls from the presenter end up in these overrides.
 */
package com.valtelio.rcc.smartcontrol.base

import android.os.Bundle
import app.base.BasePresenter
import app.base.PresenterView
import app.loading.LoadingDialog
import app.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the one presenter of the screen and drives it with the activity's life cycle.
 */
abstract class MvpActivity : BaseActivity(), PresenterView {

    private var mPresenter: BasePresenter<*>? = null

    private var loadingDialog: LoadingDialog? = null

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is fetched before super.onCreate, because BaseActivity runs initView and
        // initData from there and they may already use it.
        mPresenter = getPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The presenter starts after the activity. For pause and stop it hears first, before the
        // super call.
        mPresenter?.onStart()
    }

    override fun onPause() {
        mPresenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mPresenter?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The open dialog is dismissed before the window goes, so that no window is leaked.
        mPresenter?.release()
        disposables.dispose()
        loadingDialog?.dialog?.dismiss()
        super.onDestroy()
    }

    override fun showLoading(message: String?, resId: Int) {
        val loading = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        // A non-null message wins. resId is read only when message is null.
        loading.text.text = message ?: getString(resId)
        loading.indicator.smoothToShow()
        loading.dialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dialog?.dismiss()
    }

    override fun showMessage(message: String, messageType: Int) {
        ToastUtil.showToast(message)
    }

    override fun addDisposable(disposable: Disposable?) {
        // Null is ignored. After onDestroy, CompositeDisposable disposes anything added at once.
        disposable?.let { disposables.add(it) }
    }
}
