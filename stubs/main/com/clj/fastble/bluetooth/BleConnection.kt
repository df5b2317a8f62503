/* Stand-in for the FastBle library (com.clj.fastble, not served): one GATT link to a device, on Android's Bluetooth API. */
package com.clj.fastble.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.OtherException
import java.util.UUID

/**
 * Android calls back on binder threads; every callback of the app is handed on on the main thread.
 */
class BleConnection(
    val bleDevice: BleDevice,
    private val gattCallback: BleGattCallback,
    private val connections: BleConnections
) : BluetoothGattCallback() {

    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var linked = false
    private var activeDisconnect = false
    private val notifyCallbacks = HashMap<UUID, BleNotifyCallback>()
    private var pendingNotify: BleNotifyCallback? = null
    private var writeCallback: BleWriteCallback? = null

    fun connect(context: Context) {
        gattCallback.onStartConnect()
        gatt = bleDevice.device.connectGatt(context, false, this)
    }

    fun disconnect() {
        activeDisconnect = true
        gatt?.disconnect()
    }

    private fun characteristic(serviceUuid: String, characteristicUuid: String): BluetoothGattCharacteristic? =
        gatt?.getService(UUID.fromString(serviceUuid))?.getCharacteristic(UUID.fromString(characteristicUuid))

    fun enableNotify(serviceUuid: String, characteristicUuid: String, callback: BleNotifyCallback) {
        val c = characteristic(serviceUuid, characteristicUuid)
        if (c == null || gatt?.setCharacteristicNotification(c, true) != true) {
            main.post { callback.onNotifyFailure(OtherException("this characteristic does not support notify")) }
            return
        }
        notifyCallbacks[c.uuid] = callback
        val descriptor = c.getDescriptor(CLIENT_CONFIG)
        if (descriptor == null) {
            main.post { callback.onNotifySuccess() }
            return
        }
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        pendingNotify = callback
        if (gatt?.writeDescriptor(descriptor) != true) {
            pendingNotify = null
            main.post { callback.onNotifyFailure(OtherException("writing the notify descriptor failed")) }
        }
    }

    /**
     * This stub sends data in one characteristic write and reports onWriteSuccess(1, 1, data).
     * FastBle's write, by default, splits data longer than splitWriteNum (20 bytes) into packets
     * and calls onWriteSuccess once per packet with that packet's index and the total.
     */
    fun write(serviceUuid: String, characteristicUuid: String, data: ByteArray, callback: BleWriteCallback) {
        val c = characteristic(serviceUuid, characteristicUuid)
        if (c == null) {
            main.post { callback.onWriteFailure(OtherException("this characteristic does not support write")) }
            return
        }
        c.value = data
        writeCallback = callback
        if (gatt?.writeCharacteristic(c) != true && writeCallback === callback) {
            writeCallback = null
            main.post { callback.onWriteFailure(OtherException("writing the characteristic failed")) }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            main.post {
                connections.remove(this)
                gatt.close()
                if (linked) {
                    linked = false
                    gattCallback.onDisConnected(activeDisconnect, bleDevice, gatt, status)
                } else {
                    gattCallback.notifyFailure(bleDevice, OtherException("connection failed, status $status"))
                }
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        main.post {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                linked = true
                connections.add(this)
                gattCallback.onConnectSuccess(bleDevice, gatt, status)
            } else {
                gatt.disconnect()
            }
        }
    }

    @Deprecated("the pre-33 form, still called by Android")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        val data = characteristic.value?.copyOf()
        main.post { notifyCallbacks[characteristic.uuid]?.onCharacteristicChanged(data) }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        val callback = pendingNotify ?: return
        pendingNotify = null
        main.post {
            if (status == BluetoothGatt.GATT_SUCCESS) callback.onNotifySuccess()
            else callback.onNotifyFailure(OtherException("notify descriptor status $status"))
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        val callback = writeCallback ?: return
        writeCallback = null
        val data = characteristic.value?.copyOf()
        main.post {
            if (status == BluetoothGatt.GATT_SUCCESS) callback.onWriteSuccess(1, 1, data)
            else callback.onWriteFailure(OtherException("write status $status"))
        }
    }

    companion object {
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

/**
 * The linked devices, by MAC address.
 */
class BleConnections {
    private val links = LinkedHashMap<String, BleConnection>()

    val all: List<BleConnection>
        get() = links.values.toList()

    fun add(connection: BleConnection) {
        links[connection.bleDevice.mac] = connection
    }

    fun remove(connection: BleConnection) {
        if (links[connection.bleDevice.mac] === connection) links.remove(connection.bleDevice.mac)
    }

    fun connectionFor(device: BleDevice?): BleConnection? = device?.let { links[it.mac] }
}
