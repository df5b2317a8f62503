/*
 * Relays FastBle scan callbacks to every listener in the shared instance's Stack, in push order:
 * scan start as a state change, each device as it is found, and the list given at scan end.
 */
package ble.listener

import com.clj.fastble.data.BleDevice

import java.util.Stack

import com.clj.fastble.callback.BleScanCallback

class ScanCallbackDispatcher : BleScanCallback() {

	var listeners: Stack<Listener> = Stack()

	fun dispatchScanState(isScanning: Boolean) {
		for (l in listeners) {
			l.onScanStateChanged(isScanning)
        }
    }

	/**
	 * The start flag is passed as the scanning state, so a scan that fails to start reports false.
	 */
	override fun onScanStarted(success: Boolean) = dispatchScanState(success)

	override fun onScanning(bleDevice: BleDevice) {
		for (l in listeners) l.onDeviceScanned(bleDevice)
	}

	override fun onScanFinished(scanResultList: MutableList<BleDevice>) {
		for (l in listeners) l.onScanListUpdated(scanResultList)
	}

	// Listener
    interface Listener {
        fun onDeviceScanned(device: BleDevice)
        fun onScanListUpdated(results: MutableList<BleDevice>?)
        fun onScanStateChanged(isScanning: Boolean)
        fun onDeviceRemoved(device: BleDevice)
    }

    companion object {

	    val instance: ScanCallbackDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		    ScanCallbackDispatcher()
	    }

    }

}
