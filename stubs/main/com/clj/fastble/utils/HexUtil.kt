/* Stand-in for the FastBle library (com.clj.fastble, not served): hex formatting and logging helpers. */
package com.clj.fastble.utils

import android.util.Log

object HexUtil {
    fun formatHexString(data: ByteArray?, addSpace: Boolean): String =
        data?.joinToString(if (addSpace) " " else "") { String.format("%02x", it.toInt() and 0xFF) } ?: ""
}

object BleLog {
    fun w(message: String) {
        Log.w("FastBle", message)
    }
}
