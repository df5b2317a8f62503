package ble.listener

import android.bluetooth.BluetoothGatt

import com.clj.fastble.data.BleDevice

import java.util.Stack

import k1.BaseCallback

import m1.BleException

class GattCallbackDispatcher : BaseCallback() {

    var listeners: Stack<Listener> = Stack()

    /**
     * Passes the failure to every listener in Stack order, oldest first; with no listeners nothing
     * happens.
     */
    override fun notifyFailure(device: BleDevice?, exception: BleException?) {
        for (l in listeners) {
            l.onFailure(device, exception)
        }
    }

    // Listener
    interface Listener {

        fun onGattEvent(device: BleDevice?, gatt: BluetoothGatt?, status: Int)

        fun onFailure(device: BleDevice?, exception: BleException?)

        fun onConnectionChanged(connected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int)

    }

    companion object {

        /**
         * Created on first access; SYNCHRONIZED ensures a single instance across threads.
         */
        val instance: GattCallbackDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GattCallbackDispatcher()
        }

    }

}
