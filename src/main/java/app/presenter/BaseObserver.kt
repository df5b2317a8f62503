/*
 * RxJava observer that ties a request to a presenter view held weakly. On subscribe it shows
 * loading and hands the disposable to the view. Each item goes to onSuccess. Error and completion
 * both hide loading. On error, a message is chosen by exception type, stored in the shared
 * ErrorMessages.message and shown as a toast.
 */
package app.presenter

import android.util.Log
import app.base.PresenterView
import app.error.BusinessException
import app.error.ErrorMessages
import app.log.Logger
import app.util.ToastUtil
import com.google.gson.JsonParseException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException

abstract class BaseObserver<T>(view: PresenterView) : Observer<T> {

    /**
     * Weak so the observer does not keep the view alive; every callback reads get() and skips view
     * work once the view is cleared.
     */
    val viewRef: WeakReference<PresenterView?> by lazy {
        WeakReference<PresenterView?>(view)
    }
    abstract fun onSuccess(data: T)

    override fun onNext(t: T) {
        onSuccess(t)
    }

    /**
     * Adding d to the view lets the view dispose the stream later; if the view is gone, nothing is
     * shown or registered.
     */
    override fun onSubscribe(d: Disposable) {
        Log.i("login", "onSubscribe......")
        viewRef.get()?.apply {
            Log.i("login", "onSubscribe......showLoading")
            showLoading()
            addDisposable(d)
        }
    }

    /**
     * A BusinessException shows its own message, and a null message becomes the text null through
     * the string template. Types not listed are logged and get the generic text.
     */
    override fun onError(e: Throwable) {
        Log.w("login", "onError......")
        viewRef.get()?.hideLoading()
        e.printStackTrace()
        when (e) {
            is SocketTimeoutException -> ErrorMessages.message = "网络连接超时"
            is ConnectException -> ErrorMessages.message = "网络连接异常"
            is JsonParseException,
            is JSONException,//数据解析异常
            is ParseException -> ErrorMessages.message = "数据解析异常"
            is BusinessException -> ErrorMessages.message = "${e.message}"
            is UnknownHostException -> ErrorMessages.message = "网络连接异常"
            is IllegalArgumentException -> ErrorMessages.message = "参数错误"
            else -> {
                try {
                    Logger.e("TAG", "错误: " + e.message)
                } catch (ee: Exception) {
                    Logger.e("TAG", "未知错误Debug调试 ")
                }
                ErrorMessages.message = "未知错误，可能抛锚了吧~"
            }
        }
        // The toast is shown even when the view has been cleared, because it does not go through
        // viewRef.
        ToastUtil.showToast(ErrorMessages.message)
    }

    override fun onComplete() {
        Log.i("login", "onComplete......")
        viewRef.get()?.hideLoading()
    }
}
