/*
 * Sets process-wide state once at start: the context that Preference reads through, the toast
 * context, the screen metrics and the BLE library.
 */
package com.valtelio.rcc.smartcontrol.app

import android.app.Application
import android.content.Context
import app.util.ScreenInfo
import app.util.ToastUtil
import com.clj.fastble.BleManager
import java.lang.ref.WeakReference

class RccSmartControlApp : Application() {

    companion object {
        /**
         * True while a car-controller box is linked and ready for commands.
         */
        var isInitialized = false

        /**
         * Assigned first thing in onCreate. A read before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ToastUtil.contextRef = WeakReference(this)
        ScreenInfo.displayMetrics = resources.displayMetrics
        ScreenInfo.screenWidth = resources.displayMetrics.widthPixels
        BleManager.getInstance().init(this)
    }
}
