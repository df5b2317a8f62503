/*
 * Presents a Bluetooth car-control device to a DeviceView: it scans, connects, turns on
 * notifications for one characteristic, polls status and turns incoming frames into view calls and
 * stored settings. onStart registers the presenter with the scan, GATT, connection and
 * command-sender dispatchers, and onStop removes it, so callbacks arrive only between the two.
 * Connection success, the 130/0x03 bind reply and each loss of link set or clear
 * RccSmartControlApp.isInitialized, and several of these paths start or stop the polling runnable
 * on one Handler. Replies drive further sends: a brand/password status leads to sending the
 * password, and each settings reply asks for the next index until the last.
 */
package car.control.presenter

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Handler
import android.view.View
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import com.valtelio.rcc.smartcontrol.bean.BindCar
import app.log.Logger
import app.base.BasePresenter
import app.bluetooth.BleCommandSender
import ble.listener.ConnectionManager
import ble.listener.GattCallbackDispatcher
import ble.listener.ScanCallbackDispatcher
import ble.frame.Frame
import car.model.CarBrand
import ui.view.DeviceView
import app.api.ApiClient
import app.schedule.IoMainTransformer
import app.util.Preference
import app.util.ToastUtil

/**
 * Listens to four dispatchers at once, so every callback lands in this one object and shares its
 * handler and companion flags.
 */
@ExperimentalUnsignedTypes
class MainPresenter(
    private val viewInterface: DeviceView,
    private val context: Context
) : BasePresenter<DeviceView>(viewInterface),
    ConnectionManager.Listener,
    ScanCallbackDispatcher.Listener,
    GattCallbackDispatcher.Listener,
    BleCommandSender.SendCallback {

    /**
     * Password sent to the device during binding; Kotlin delegation calls the Preference delegate
     * on each access, so every read sees the latest value.
     */
    private var loginPwd: String by Preference("device_login_password", "")

    /**
     * JSON list of BindCar, written here after bind and unbind; getBoundCars reads the same key
     * through its own delegate.
     */
    private var bindListStr: String by Preference("bind_car_list", "")

    /**
     * 1-based index into R.array.car_brand, defaulting to CarBrand.BMW.value; it also sets how
     * many settings a sweep reads.
     */
    private var carBrandType: Int by Preference("car_brand", CarBrand.BMW.value)

    // 定时获取车辆状态
    private val handler = Handler()
    /**
     * Poll task: it sends packet 1 with [0x01] and re-posts itself after 3000 ms, so once posted
     * it repeats until removeCallbacks stops it.
     */
    private lateinit var mRunnable: Runnable

    val currentCarBrandType: Int
        get() = carBrandType


    init {
        mRunnable = Runnable {
            BleCommandSender.getInstance().sendPacket(1, shortArrayOf(0x01))
            // Each stop path (onStop, requestAllSettings, a scan with no devices, connect failure,
            // disconnect) removes this callback.
            handler.postDelayed(mRunnable, 3000L)


            Logger.info("定时获取车辆状态.....")
        }
    }

    /**
     * The subclass keeps the generic List<BindCar> type at runtime, so Gson can build a typed
     * list.
     */
    class BindCarListType : TypeToken<List<BindCar>>()

    /**
     * Shared by every MainPresenter instance: isGetAllStatus marks a running settings sweep, and
     * selectedCarBrand holds the brand name from the last 129/0x02 reply for the later bind steps.
     */
    companion object {
        var isGetAllStatus = false
        var selectedCarBrand = ""
    }


    override fun onStart() {
        Logger.info("main presenter onStart.....")
        ScanCallbackDispatcher.instance.listeners.add(this)
        GattCallbackDispatcher.instance.listeners.add(this)
        ConnectionManager.instance.listeners.add(this)
        BleCommandSender.getInstance().callbacks.add(this)

        // Polling starts here only when a link is already initialized; otherwise it starts when a
        // settings sweep ends.
        if (RccSmartControlApp.isInitialized) {
            handler.post(mRunnable)
        }
    }

    override fun onStop() {
        Logger.info("main presenter onStop.....")
        ScanCallbackDispatcher.instance.listeners.remove(this)
        GattCallbackDispatcher.instance.listeners.remove(this)
        ConnectionManager.instance.listeners.remove(this)
        BleCommandSender.getInstance().callbacks.remove(this)

        // Stops polling so that no sends happen while the presenter is not listening.
        handler.removeCallbacks(mRunnable)
    }

    /**
     * 请求所有设置
     */
    fun requestAllSettings() {
        Logger.info("开始获取全部设置.....")
        // 停止轮询查询一次，再继续轮询
        handler.removeCallbacks(mRunnable)
        // Set before the send so that the 131 reply handler knows to request the following
        // indexes.
        isGetAllStatus = true

        BleCommandSender.getInstance().sendPacket(3, shortArrayOf(0x01))
    }

    /**
     * Gson returns null for an empty string, which gives an empty list. The result is a new list
     * from mutableListOf, an ArrayList on the JVM, so callers can cast and edit it without
     * touching storage until they assign bindListStr.
     */
    fun getBoundCars(): List<BindCar> {
        val bindStr: String by Preference("bind_car_list", "")

        Logger.debug("已绑定的车辆：$bindStr")

        val listType = BindCarListType().type
        val bindCarList: List<BindCar>? = Gson().fromJson(bindStr, listType)
        val result = mutableListOf<BindCar>()
        if (bindCarList != null && bindCarList.isNotEmpty()) {
            result.addAll(bindCarList)
        }
        return result
    }

    fun connectDevice(mac: String) {
        // The loader stays until onConnectSuccess, onConnectFail or a disconnect hides it.
        viewRef.get()?.showLoading(null, R.string.device_connecting)
        BleManager.getInstance().connect(mac, GattCallbackDispatcher.instance)
    }

    override fun onScanStateChanged(scanning: Boolean) {
        Logger.info("扫描开始.....")
        // Shows the searching loader on every call, whatever the value of scanning.
        viewRef.get()?.showLoading(null, R.string.device_searching)
    }

    override fun onScanListUpdated(devices: MutableList<BleDevice>?) {
        Logger.info("扫描结束.....")
        viewRef.get()?.hideLoading()

        // A null or empty result is handled like a lost link: polling stops and the initialized
        // flag is cleared.
        if (devices.isNullOrEmpty()) {
            viewRef.get()?.onConnectionLost()

            handler.removeCallbacks(mRunnable)
            RccSmartControlApp.isInitialized = false

            ToastUtil.showToast("未发现设备")
        } else {
            viewRef.get()?.showDevices(devices)
        }
    }

    override fun onDeviceScanned(device: BleDevice) {
    }

    override fun onDeviceRemoved(device: BleDevice) {
    }

    /**
     * Same reset as a lost link, plus a toast; no reconnect is tried from here.
     */
    override fun onConnectFail(device: BleDevice?, exception: BleException?) {
        viewRef.get()?.hideLoading()
        viewRef.get()?.onConnectionLost()
        handler.removeCallbacks(mRunnable)
        ToastUtil.showToast("连接失败")

        RccSmartControlApp.isInitialized = false

        // 连接失败
        Logger.warn("onConnectFail 设备连接失败....msg: ${exception?.description}")
    }

    override fun onConnectSuccess(device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        Logger.debug("onConnectSuccess 设备连接成功....")

        viewRef.get()?.hideLoading()

        // Without gatt or its services no characteristic can be matched, so the device stays
        // uninitialized and no notify is set.
        if (gatt == null) {
            return
        }

        val gattServices = gatt.services
        if (gattServices == null) {
            return
        }

        for (service in gattServices) {
            Logger.info("onConnectSuccess 设备service: ${service.uuid}")

            for (character in service.characteristics) {
                Logger.debug("onConnectSuccess service character: ${character.uuid}  权限：${character.properties}")
                val characterUuid = character.uuid.toString()

                // 找到通信特征后开启通知
                if (characterUuid == "0000ffe1-0000-1000-8000-00805f9b34fb") {
                    // The stored device is the target for later sends and disconnects, and for the
                    // reconnect in onDisConnected.
                    BleCommandSender.getInstance().device = device

                    RccSmartControlApp.isInitialized = true
                    val serviceUuid = service.uuid.toString()
                    val writeUuid = character.uuid.toString()

                    // Notifications are routed to ConnectionManager.instance rather than to this
                    // presenter.
                    BleManager.getInstance()
                            .notify(device, serviceUuid,
                                    writeUuid, ConnectionManager.instance)
                }
            }
        }
    }


    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int) {
        // 设备连接断开
        Logger.warn("onDisConnected 设备断开连接....isActiveDisConnected : $isActiveDisConnected")
        handler.removeCallbacks(mRunnable)
        RccSmartControlApp.isInitialized = false

        viewRef.get()?.hideLoading()
        viewRef.get()?.onConnectionLost()

        // 非主动断开时延迟重连
        if (!isActiveDisConnected) {
            // Only a disconnect not started by the app reconnects, 500 ms later, to the last
            // stored device.
            Handler().postDelayed({
                val bleDevice = BleCommandSender.getInstance().device
                if (bleDevice != null) {
                    val mac = bleDevice.mac
                    connectDevice(mac)
                }
            }, 500)
        }
    }

    override fun onFrame(frame: Frame) {
        // Dispatch is on the command value; the first data byte then picks the sub-case, and
        // getOrNull makes an empty payload match no sub-case.
        when (frame.command.toInt()) {
            129 -> {
                viewRef.get()?.hideLoading()
                when (frame.data.getOrNull(0)?.toUByte()?.toInt()) {
                    0X01 -> {
                        if (frame.data.size < 4) return
                        // Voltage is big-endian in bytes 1 and 2: 0x30, 0x39 gives (48 shl 8) + 57
                        // = 12345.
                        val voltage = (frame.data[1].toUByte().toInt() shl 8) + frame.data[2].toUByte().toInt()
                        val flag = frame.data[3].toUByte().toInt()

                        // Each bit of flag shows or hides one door or the trunk: flag 0x05 shows
                        // left front and left rear and hides the rest.
                        val leftFront = if ((flag and 0x01) == 1) View.VISIBLE else View.GONE
                        val rightFront = if ((flag and 0x02) == 2) View.VISIBLE else View.GONE
                        val leftRear = if ((flag and 0x04) == 4) View.VISIBLE else View.GONE
                        val rightRear = if ((flag and 0x08) == 8) View.VISIBLE else View.GONE
                        val trunk = if ((flag and 0x10) == 0x10) View.VISIBLE else View.GONE

                        viewRef.get()?.showStatus(voltage, leftFront, rightFront, leftRear, rightRear, trunk)
                    }
                    0X02 -> {
                        // 车型及密码状态
                        if (frame.data.size < 3) return
                        // The device sends a 1-based brand, so 1 selects brandArray[0], while 0
                        // gives -1 and the frame is ignored.
                        val type = frame.data[1].toUByte().toInt() - 1
                        val brandArray = context.resources.getStringArray(R.array.car_brand)
                        if (type !in brandArray.indices) return
                        selectedCarBrand = brandArray[type]

                        val pwd = loginPwd
                        // Password bytes are widened to unsigned shorts, so "12" gives [49, 50].
                        val bytes = pwd.toByteArray()
                        val data = ShortArray(bytes.size)
                        for (i in bytes.indices) {
                            data[i] = bytes[i].toUByte().toShort()
                        }

                        // When byte 2 equals 1 the raw password is sent; any other value sends
                        // packet 2 with the padded password.
                        if (frame.data[2] == 1.toByte()) {
                            Logger.info("车型密码状态数据  已设置密码")
                            BleCommandSender.getInstance().sendData(data)
                        } else {
                            Logger.info("车型密码状态数据  未设置密码")
                            // Password bytes overwrite from index 1, leaving 0xFF padding. For
                            // example, "1234" gives [4, 49, 50, 51, 52, 255, 255, 255]. Only the
                            // first 7 bytes fit, as in sendData.
                            val packet = shortArrayOf(4, 255, 255, 255, 255, 255, 255, 255)
                            for (i in 0 until minOf(data.size, 7)) {
                                packet[i + 1] = data[i]
                            }
                            BleCommandSender.getInstance().sendPacket(2, packet)
                        }
                    }
                    0X03 -> {
                        Logger.info("ISAS-ID身份识别数据, 后7个字节: ${HexUtil.formatHexString(frame.data, true)}")
                    }
                }
            }
            130 -> {
                viewRef.get()?.hideLoading()
                when (frame.data.getOrNull(0)?.toUByte()?.toInt()) {
                    0X01 -> {
                        // 落锁、解锁指令
                        Logger.info("落锁、解锁指令  操作成功")
                        viewRef.get()?.onLockSuccess()
                    }
                    0X02 -> {
                        // 寻车指令
                        Logger.info("寻车指令  操作成功")
                    }
                    0X03 -> {
                        if (frame.data.size < 2) return
                        // When byte 1 equals 1 the bind is accepted; any other value disconnects.
                        if (frame.data[1] == 1.toByte()) {
                            val array = context.resources.getStringArray(R.array.car_brand)

                            viewRef.get()?.showCarBrand(selectedCarBrand)

                            val phoneNum: String by Preference("login_phone_num", "")
                            for (i in array.indices) {
                                if (selectedCarBrand == array[i]) {
                                    // If selectedCarBrand is the third entry, brandType is 3, and
                                    // the upload sends 3 because currentCarBrandType reads the
                                    // value just saved.
                                    val brandType = i + 1
                                    if (currentCarBrandType != brandType) {
                                        carBrandType = brandType
                                        viewRef.get()?.onReset()
                                    }

                                    // 上传服务端
                                    ApiClient.apiService.setCarInfo(phoneNum, currentCarBrandType)
                                            .compose(IoMainTransformer())
                                            .subscribe(CarTypeUploadCallback(this, viewInterface))
                                }
                            }

                            // Setting the flag and starting the sweep here means polling resumes
                            // only after the last settings reply.
                            RccSmartControlApp.isInitialized = true

                            // 刚连接上 请求所有车辆状态
                            requestAllSettings()

                            viewRef.get()?.onConnected()
                        } else {

                            ToastUtil.showToast("设备已被绑定")
                            // 返回失败 直接断开连接
                            BleManager.getInstance().disconnect(BleCommandSender.getInstance().device)
                        }
                    }
                    0X04 -> {
                        // 设置密码结果
                        if (frame.data.size < 2) return
                        when (frame.data[1].toUByte()) {
                            // success 密码设置成功
                            0x01.toUByte() -> {
                                Logger.info("密码设置成功")
                                ToastUtil.showToast("绑定成功")

                                // 密码发送下去
                                val pwd = loginPwd

                                // Sent without the 0xFF padding used in the packet-2 path.
                                val data = pwd.toByteArray().map {
                                    it.toUByte().toShort()
                                }.toShortArray()
                                BleCommandSender.getInstance().sendData(data)

                                // 保存到本地
                                val boundCars = getBoundCars() as ArrayList<BindCar>

                                val carBrand = selectedCarBrand
                                val deviceName = BleCommandSender.getInstance().device?.name
                                val deviceMac = BleCommandSender.getInstance().device?.mac

                                val car = BindCar(carBrand, carBrand, deviceName, deviceMac)

                                var exist = false
                                // Duplicates are checked by MAC only, so binding a stored device
                                // again keeps the old entry and its brand.
                                for (carItem in boundCars) {
                                    if (carItem.deviceMac == car.deviceMac) {
                                        exist = true
                                    }
                                }

                                if (!exist) {
                                    boundCars.add(car)
                                }

                                val json = Gson().toJson(boundCars)

                                // The assignment writes the whole list back through the Preference
                                // delegate.
                                bindListStr = json
                            }
                            // 已设置密码
                            0x02.toUByte() -> {
                                Logger.info("已设置密码")
                                ToastUtil.showToast("已设置密码 请先解绑")

                                // 返回失败 直接断开连接
                                BleManager.getInstance().disconnect(BleCommandSender.getInstance().device)
                            }
                            //密码设置失败
                            0x00.toUByte() -> {
                                Logger.info("密码设置失败")
                                ToastUtil.showToast("设置密码失败 请先解绑")
                                // 返回失败 直接断开连接
                                BleManager.getInstance().disconnect(BleCommandSender.getInstance().device)
                            }
                        }
                    }
                    0X05 -> {
                        // 恢复出厂设置指令
                        Logger.info("恢复出厂设置指令操作成功")
                        ToastUtil.showToast("已恢复出厂设置")
                    }
                    0X06 -> {
                        // 总功能开关指令
                        Logger.info("总功能开关指令操作成功 isCloseAll: ")
                        viewRef.get()?.onAllFunctionsSwitched()
                    }
                    0X07 -> {
                        // 删除密码
                        Logger.info("删除密码指令操作成功")

                        val boundCars = getBoundCars() as ArrayList<BindCar>

                        // Every entry with the current device's MAC is removed; if no device is
                        // stored, each MAC is compared with null.
                        boundCars.removeAll { car ->
                            car.deviceMac == BleCommandSender.getInstance().device?.mac
                        }

                        val json = Gson().toJson(boundCars)

                        bindListStr = json

                        ToastUtil.showToast("解绑成功")

                        // 解绑后断开连接
                        BleManager.getInstance().disconnect(BleCommandSender.getInstance().device)
                    }
                }
            }

            131, 132 -> {
                viewRef.get()?.hideLoading()
                if (frame.command.toInt() == 131) {
                    viewRef.get()?.showSetting(frame.data)

                    var total = 0

                    // Only BMW and BENZ set a count; for any other brand total stays 0, so the
                    // first reply ends the sweep.
                    when (currentCarBrandType) {
                        CarBrand.BMW.value -> {
                            total = 16
                        }
                        CarBrand.BENZ.value -> {
                            total = 13
                        }
                    }
                    Logger.info("锁车升窗.....isGetAllStatus: $isGetAllStatus")

                    if (isGetAllStatus) {
                        if (frame.data.isEmpty()) return
                        // Byte 0 is the setting index: with BMW, index 15 reaches total - 1 and
                        // ends the sweep, while index 7 requests 8.
                        val index = frame.data[0].toUByte().toShort()
                        // 最后一个数据项
                        if (index >= total - 1) {
                            isGetAllStatus = false
                            // Polling resumes only at the end of a sweep started by
                            // requestAllSettings.
                            handler.post(mRunnable)
                            return
                        }
                        BleCommandSender.getInstance().sendPacket(3, shortArrayOf((index + 1).toShort()))
                    }
                } else if (frame.command.toInt() == 132) {
                    if (frame.data.size < 2) return
                    // Sends the index back as a read request, so the changed setting is read again
                    // and shown through the 131 path.
                    BleCommandSender.getInstance().sendPacket(3, shortArrayOf(frame.data[0].toUByte().toShort()))
                    // The result byte is read as signed, so 0xFF arrives as -1.
                    viewRef.get()?.showSetResult(frame.data[0].toUByte().toShort(), frame.data[1].toInt())
                }
            }
            else -> {
                ToastUtil.showToast("操作失败")
                // Any other command value ends up here, and it is logged as an unsigned byte.
                Logger.error("指令响应失败 error byte: ${frame.command.toByte().toUByte()}")
            }
        }
    }

    /**
     * 命令发送失败
     */
    override fun onFailure() {
        // A failed send only shows a toast and hides the loader; polling and flags stay as they
        // are.
        ToastUtil.showToast("指令发送失败")
        viewRef.get()?.hideLoading()
    }

    /**
     * A successful send needs no action, because replies are handled in onFrame.
     */
    override fun onSuccess() {
    }
}
