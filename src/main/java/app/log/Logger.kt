/*
 * Writes messages to android.util.Log under one fixed tag. The only exception is e, which takes
 * its tag from the caller. debug, log and d all write at debug level.
 */
package app.log

import android.util.Log

/**
 * The app's one logger.
 */
object Logger {
    private const val TAG = "RccSmartControl"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    /**
     * String.format uses the default locale, and a format that does not match args throws.
     */
    fun d(format: String, vararg args: Any?) {
        Log.d(TAG, String.format(format, *args))
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
