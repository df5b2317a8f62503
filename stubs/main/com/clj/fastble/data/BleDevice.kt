/* Stand-in for the FastBle library (com.clj.fastble, not served): a found or linked BLE device. */
package com.clj.fastble.data

import android.bluetooth.BluetoothDevice

class BleDevice(val device: BluetoothDevice) {
    val name: String?
        get() = device.name

    val mac: String
        get() = device.address
}
