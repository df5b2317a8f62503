/* Stand-in for the FastBle library (com.clj.fastble, not served): the callbacks of scan, connection, notify and write. */
package com.clj.fastble.callback

import android.bluetooth.BluetoothGatt
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

abstract class BleScanCallback {
    abstract fun onScanStarted(success: Boolean)

    abstract fun onScanning(bleDevice: BleDevice)

    abstract fun onScanFinished(scanResultList: MutableList<BleDevice>)
}

abstract class BleGattCallback {
    /**
     * The empty body here lets a subclass skip this method, while in FastBle onStartConnect is
     * abstract and must be overridden.
     */
    open fun onStartConnect() {}

    abstract fun notifyFailure(device: BleDevice?, exception: BleException?)

    abstract fun onConnectSuccess(device: BleDevice?, gatt: BluetoothGatt?, status: Int)

    abstract fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int)
}

abstract class BleNotifyCallback {
    abstract fun onNotifySuccess()

    abstract fun onNotifyFailure(exception: BleException?)

    abstract fun onCharacteristicChanged(data: ByteArray?)
}

abstract class BleWriteCallback {
    abstract fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?)

    abstract fun onWriteFailure(exception: BleException?)
}
