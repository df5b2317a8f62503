/* Stand-in for the FastBle library (com.clj.fastble, not served): writing bytes to a characteristic, whole or in chunks. */
package com.clj.fastble.write

import android.os.Handler
import android.os.Looper
import com.clj.fastble.bluetooth.BleConnection
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import java.util.LinkedList
import java.util.Queue

class Writer(private val connection: BleConnection) {
    private var serviceUuid = ""

    fun withUuids(serviceUuid: String, characteristicUuid: String): Writer {
        this.serviceUuid = serviceUuid
        return this
    }

    fun write(data: ByteArray, callback: BleWriteCallback, characteristicUuid: String) {
        connection.write(serviceUuid, characteristicUuid, data, callback)
    }
}

/**
 * Writes the chunks of [queue] one after another, the next once the last one has succeeded.
 */
class SplitWriter {
    var connection: BleConnection? = null
    var serviceUuid = ""
    var characteristicUuid = ""
    var data = ByteArray(0)
    var sendNextWhenLastSuccess = true
    var interval = 0L
    var count = 20
    var callback: BleWriteCallback? = null
    var queue: Queue<ByteArray?> = LinkedList()
    var total = 0

    private val handler = Handler(Looper.getMainLooper())

    /**
     * This writes only what is already in queue and ignores data and count, where FastBle's
     * SplitWriter splits data into chunks of count itself.
     */
    fun start() {
        writeNext()
    }

    private fun writeNext() {
        val chunk = queue.poll() ?: return
        val current = total - queue.size
        connection?.write(serviceUuid, characteristicUuid, chunk, object : BleWriteCallback() {
            override fun onWriteSuccess(current1: Int, total1: Int, justWrite: ByteArray?) {
                callback?.onWriteSuccess(current, total, justWrite)
                if (sendNextWhenLastSuccess) handler.postDelayed({ writeNext() }, interval)
            }

            override fun onWriteFailure(exception: BleException?) {
                callback?.onWriteFailure(exception)
            }
        })
        if (!sendNextWhenLastSuccess) handler.postDelayed({ writeNext() }, interval)
    }
}
