/*
 * Shows short toasts through a context held by weak reference, so that this object does not keep
 * the context alive. contextRef must be set before the first call.
 */
package app.util

import android.content.Context
import android.widget.Toast

import java.lang.ref.WeakReference

/**
 * Toast 展示
 */

object ToastUtil {
    @JvmField
    var contextRef: WeakReference<Context>? = null

    @JvmStatic
    fun showToast(message: String) {
        val weakReference = contextRef
                ?: throw RuntimeException("you have not init toast util")

        // Throws RuntimeException when the reference is missing or its context has been collected.
        val context = weakReference.get()
                ?: throw RuntimeException("contextWeakReference.get() is null")

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
