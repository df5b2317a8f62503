package ui.view

import com.clj.fastble.data.BleDevice

import app.base.PresenterView

interface DeviceView : PresenterView {

    fun showDevices(devs: List<BleDevice>)

    fun sendData(data: ByteArray)

    fun sendCommand(cmdtype: Short, data: Int)

    /**
     * All six are Int, so swapped arguments still compile; keep this exact order.
     */
    fun sendParameters(auto: Int, carType: Int, sensor: Int, mod: Int, cylinderCount: Int, valveCount: Int)

    fun showMessage(msg: String)

    fun onConnected()

    fun onDisconnected()

    fun onReset()

    fun onFinish()

    fun onStart2()

}
