/*
 * Callbacks a presenter uses to drive the device screen: scan results, settings bytes, per-command
 * set results, status readings, brand and connection events.
 */
package ui.view

import com.clj.fastble.data.BleDevice

import app.base.PresenterView

interface DeviceView : PresenterView {

    fun showDevices(devs: List<BleDevice>)

    fun showSetting(data: ByteArray)

    fun showSetResult(command: Short, status: Int)

    fun showStatus(voltage: Int, leftFront: Int, rightFront: Int, leftRear: Int, rightRear: Int, trunk: Int)

    fun showCarBrand(brand: String)

    fun onConnected()

    fun onAllFunctionsSwitched()

    fun onReset()

    fun onLockSuccess()

    fun onConnectionLost()

}
