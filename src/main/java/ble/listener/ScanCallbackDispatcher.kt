package ble.listener

import com.clj.fastble.data.BleDevice

import java.util.Stack

import k1.BaseScanCallback

class ScanCallbackDispatcher : BaseScanCallback() {

	var listeners: Stack<Listener> = Stack()

	/**
	 * Notifies listeners oldest first; with none registered this does nothing.
	 */
	fun dispatchScanState(isScanning: Boolean) {
		for (l in listeners) {
			l.onScanStateChanged(isScanning)
        }
    }

	// Listener
    interface Listener {
        fun onDeviceScanned(device: BleDevice?)
        fun onScanListUpdated(results: MutableList<BleDevice>?)
        fun onScanStateChanged(isScanning: Boolean)
        fun onDeviceRemoved(device: BleDevice?)
    }

    companion object {

	    val instance: ScanCallbackDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
		    ScanCallbackDispatcher()
	    }

    }

}
