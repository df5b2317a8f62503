/*
 * Observer that only logs whether uploading car type information succeeded or failed, without
 * touching the view.
 */
package car.control.presenter


import app.log.Logger

import app.base.PresenterView

import app.presenter.BaseObserver

class CarTypeUploadCallback(presenter: MainPresenter, view: PresenterView): BaseObserver<Any?>(view) {

    override fun onSuccess(data: Any?) {
        Logger.info("车型信息上传成功....")
    }

    override fun onError(e: Throwable) {
        Logger.error("车型信息上传失败....")
    }

}
