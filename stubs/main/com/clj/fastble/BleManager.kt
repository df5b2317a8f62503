/* Stand-in for the FastBle library (com.clj.fastble, not served): scan, connect, notify and disconnect on Android's Bluetooth API. */
package com.clj.fastble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.clj.fastble.bluetooth.BleConnection
import com.clj.fastble.bluetooth.BleConnections
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.OtherException

class BleManager private constructor() {

    private lateinit var context: Context
    private val main = Handler(Looper.getMainLooper())

    lateinit var bluetoothAdapter: BluetoothAdapter

    var connections = BleConnections()

    /** Frames longer than this are written in chunks of this size. */
    var splitWriteNum = 20

    var scanTimeout = 10000L

    fun init(app: Application) {
        context = app
        bluetoothAdapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        connections = BleConnections()
    }

    /**
     * This throws if init has not set the adapter, where FastBle's isBlueEnable returns false when
     * there is no adapter.
     */
    val isBlueEnable: Boolean
        get() = bluetoothAdapter.isEnabled

    val allConnectedDevice: List<BleDevice>
        get() = connections.all.map { it.bleDevice }

    /** Scans for [scanTimeout] ms, reporting each new device, then the whole list. */
    fun scan(callback: BleScanCallback) {
        val scanner = if (isBlueEnable) bluetoothAdapter.bluetoothLeScanner else null
        if (scanner == null) {
            callback.onScanStarted(false)
            callback.onScanFinished(mutableListOf())
            return
        }
        val found = LinkedHashMap<String, BleDevice>()
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val device = BleDevice(result.device)
                if (found.put(device.mac, device) == null) main.post { callback.onScanning(device) }
            }
        }
        callback.onScanStarted(true)
        scanner.startScan(null, ScanSettings.Builder().build(), scanCallback)
        main.postDelayed({
            scanner.stopScan(scanCallback)
            callback.onScanFinished(found.values.toMutableList())
        }, scanTimeout)
    }

    fun connect(mac: String, callback: BleGattCallback) {
        BleConnection(BleDevice(bluetoothAdapter.getRemoteDevice(mac)), callback, connections).connect(context)
    }

    fun notify(device: BleDevice?, serviceUuid: String, characteristicUuid: String, callback: BleNotifyCallback) {
        val connection = connections.connectionFor(device)
        if (connection == null) {
            callback.onNotifyFailure(OtherException("This device not connect!"))
            return
        }
        connection.enableNotify(serviceUuid, characteristicUuid, callback)
    }

    fun disconnect(device: BleDevice?) {
        connections.connectionFor(device)?.disconnect()
    }

    fun disconnectAllDevice() {
        connections.all.forEach { it.disconnect() }
    }

    fun destroy() {
        disconnectAllDevice()
    }

    companion object {
        private val instance = BleManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
