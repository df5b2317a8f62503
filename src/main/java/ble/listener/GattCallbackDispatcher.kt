/*
 * Forwards FastBle connection events to every listener in the shared instance's Stack, walking it
 * from the first pushed to the last. Success and disconnect pass their arguments through
 * unchanged; notifyFailure reaches listeners as onConnectFail.
 */
package ble.listener

import android.bluetooth.BluetoothGatt

import com.clj.fastble.data.BleDevice

import java.util.Stack

import com.clj.fastble.callback.BleGattCallback

import com.clj.fastble.exception.BleException

class GattCallbackDispatcher : BleGattCallback() {

    /**
     * Iterated directly during dispatch, not copied as ConnectionManager's list is.
     */
    var listeners: Stack<Listener> = Stack()

    override fun notifyFailure(device: BleDevice?, exception: BleException?) {
        for (l in listeners) {
            l.onConnectFail(device, exception)
        }
    }

    override fun onConnectSuccess(device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        for (l in listeners) l.onConnectSuccess(device, gatt, status)
    }

    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int) {
        for (l in listeners) l.onDisConnected(isActiveDisConnected, device, gatt, status)
    }

    // Listener
    interface Listener {

        fun onConnectSuccess(device: BleDevice?, gatt: BluetoothGatt?, status: Int)

        fun onConnectFail(device: BleDevice?, exception: BleException?)

        fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int)

    }

    companion object {

        /**
         * Created once on first access under a lock; register listeners on this instance to
         * receive events.
         */
        val instance: GattCallbackDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GattCallbackDispatcher()
        }

    }

}
