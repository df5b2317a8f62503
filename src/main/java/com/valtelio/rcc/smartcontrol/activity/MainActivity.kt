/*
 * Runs the main screen of a Bluetooth LE car-control app. It shows connection state, a voltage and
 * door/trunk status line, and a grid of settings menus picked by the stored car brand, and it
 * turns button taps into commands sent through BleCommandSender. MainPresenter drives binding
 * lookup and connection, and results come back through the DeviceView overrides (showDevices,
 * onConnected, showSetting, showSetResult, onConnectionLost and others). On resume the activity
 * either turns Bluetooth on or calls autoConnect. autoConnect runs once per instance and connects
 * a single bound car, offers a chooser for several, or falls back to startScanWithChecks, which
 * checks Bluetooth, the GPS provider and location permission in that order before scanning. The
 * flags currentLock, hasReset and isAllOperation are set in onControlClick before a command goes
 * out, and the later callback reads them to pick its toast or refresh.
 */
package com.valtelio.rcc.smartcontrol.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.OnItemClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.valtelio.rcc.smartcontrol.R
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import com.valtelio.rcc.smartcontrol.base.MvpActivity
import com.valtelio.rcc.smartcontrol.bean.BindCar
import com.valtelio.rcc.smartcontrol.bean.MainMenu
import com.valtelio.rcc.smartcontrol.view.MyTitleBar
import com.valtelio.rcc.smartcontrol.view.base.BaseEditText

import activity.LocationPermissions
import activity.MainActivityCallback
import activity.MainMenuAdapter
import activity.MainMenuItemClickListener
import activity.ConfirmClickListener
import activity.NicknameSaveListener
import activity.PermissionSettingsClickListener
import activity.RetryClickListener
import activity.WeakActivityCallback

import app.adapter.BottomDialogAdapter
import app.adapter.BindListAdapter
import app.base.BasePresenter
import app.bluetooth.BleCommandSender
import app.recycler.SpaceItemDecoration
import app.util.Preference
import app.util.ScreenInfo
import app.util.ToastUtil

import ble.listener.ScanCallbackDispatcher

import car.control.presenter.MainPresenter
import car.control.presenter.FactoryResetTask
import car.model.CarBrand
import car.model.Tables

import app.log.Logger

import permissions.dispatcher.PermissionUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import ui.view.DeviceView

import unnamed.ActivityClickListener

/**
 * The opt-in is needed because showSetting reads payload bytes with toUByte. The class is the
 * DeviceView that MainPresenter reports to, and also the owner of the `menus` list shown in the
 * grid.
 */
@ExperimentalUnsignedTypes
class MainActivity : MvpActivity(), DeviceView {
    /**
     * Both reads and writes go through the Preference delegate, stored under the key
     * "bind_car_list" with an empty default.
     */
    var bindListStr by Preference("bind_car_list", "")

    // 标记是否恢复了出厂设置
    private var hasReset = false

    /**
     * Set only in onResume, when the app itself enables the adapter. onDestroy then turns
     * Bluetooth off again, but only if it is still enabled.
     */
    private var hasOpenBT = false

    // 全部功能操作
    private var isAllOperation = false

    /**
     * Read by onLockSuccess to choose between the lock and unlock toast, so it must be set before the
     * power command is sent.
     */
    private var currentLock = false

    /**
     * Assigned in initView. Any access before that, including setting the item listener in
     * initData, throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseQuickAdapter<MainMenu, BaseViewHolder>

    /**
     * Lazy, so it is built the first time onReset needs it. It is used for every stored brand
     * value other than BENZ, AUDI and VW, which includes the BMW default. It holds 15 entries with
     * pids 0x01 to 0x0F, in order.
     */
    private val defaultMenus: MutableList<MainMenu> by lazy {
        mutableListOf(
            MainMenu(R.string.default_menu_1, R.drawable.selector_power_mode, R.array.menu_low_power, 0x01, 4, Tables.speedTable),
            MainMenu(R.string.default_menu_2, R.drawable.selector_car_mode, R.array.menu_sport_mode, 0x02, 4, Tables.modeTable),
            MainMenu(R.string.default_menu_3, R.drawable.selector_pressure_mode, R.array.menu_airbag, 0x03, 4, Tables.pressureTable),
            MainMenu(R.string.default_menu_4, R.drawable.selector_delay_mode, R.array.menu_delay_unlocking, 0x04, 4, Tables.timeTable),
            MainMenu(R.string.default_menu_5, R.drawable.selector_flashing_mode, R.array.menu_flash_signal, 0x05, 4, Tables.flagTable),
            MainMenu(R.string.default_menu_6, R.drawable.selector_found_mode, R.array.menu_searcher, 0x06, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_7, R.drawable.selector_remind_mode, R.array.menu_alarm, 0x07, 4, Tables.sensorTable),
            MainMenu(R.string.default_menu_8, R.drawable.selector_direction_mode, R.array.menu_turn_signal, 0x08, 4, Tables.offsetTable),
            MainMenu(R.string.default_menu_9, R.drawable.selector_external_mode, R.array.menu_control_output, 0x09, 4, Tables.commandTable),
            MainMenu(R.string.default_menu_10, R.drawable.selector_speed_mode, R.array.menu_speed_warning, 0x0A, 4, Tables.speedLimitTable),
            MainMenu(R.string.default_menu_11, R.drawable.selector_torque_mode, R.array.menu_load_control, 0x0B, 4, Tables.torqueTable),
            MainMenu(R.string.default_menu_12, R.drawable.selector_status_mode, R.array.menu_status_switching, 0x0C, 4, Tables.stateTable),
            MainMenu(R.string.default_menu_13, R.drawable.selector_lock_mode, R.array.menu_lock, 0x0D, 4, Tables.lockTable),
            MainMenu(R.string.default_menu_14, R.drawable.selector_distance_mode, R.array.menu_signal_ratio, 0x0E, 4, Tables.ratioTable),
            MainMenu(R.string.default_menu_15, R.drawable.selector_reset_mode, R.array.menu_full_factory, 0x0F, 4, Tables.resetTable)
        )
    }

    /**
     * Holds 12 entries with pids 0x01 to 0x0C. The first entry reuses the default_menu_1 title but
     * with the reset options and table.
     */
    private val benzMenus by lazy {
        mutableListOf(
            MainMenu(R.string.default_menu_1, R.drawable.selector_power_mode, R.array.menu_full_factory_benz, 0x01, 4, Tables.resetTable),
            MainMenu(R.string.default_menu_3, R.drawable.selector_pressure_mode, R.array.menu_airbag, 0x02, 4, Tables.pressureTable),
            MainMenu(R.string.default_menu_4, R.drawable.selector_delay_mode, R.array.menu_delay_unlocking, 0x03, 4, Tables.timeTable),
            MainMenu(R.string.default_menu_5, R.drawable.selector_flashing_mode, R.array.menu_flash_signal, 0x04, 4, Tables.flagTable),
            MainMenu(R.string.default_menu_6, R.drawable.selector_found_mode, R.array.menu_searcher, 0x05, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_9, R.drawable.selector_external_mode, R.array.menu_control_output, 0x06, 4, Tables.commandTable),
            MainMenu(R.string.default_menu_10, R.drawable.selector_speed_mode, R.array.menu_speed_warning, 0x07, 4, Tables.speedLimitTable),
            MainMenu(R.string.default_menu_11, R.drawable.selector_torque_mode, R.array.menu_load_control, 0x08, 4, Tables.torqueTable),
            MainMenu(R.string.default_menu_12, R.drawable.selector_status_mode, R.array.menu_status_switching, 0x09, 4, Tables.stateTable),
            MainMenu(R.string.default_menu_16, R.drawable.selector_reset_mode, R.array.menu_benz_gain, 0x0A, 4, Tables.gainTable),
            MainMenu(R.string.default_menu_17, R.drawable.selector_distance_mode, R.array.menu_manage, 0x0B, 4, Tables.indexTable),
            MainMenu(R.string.default_menu_18, R.drawable.selector_fold_mode, R.array.menu_protect, 0x0C, 4, Tables.lockTable)
        )
    }

    /**
     * Holds 14 entries, but the pids are not unique: 5 appears three times and 0x06 twice. As a
     * result, showSetting updates every entry sharing a pid together, and showSetResult reports
     * the title of the last entry with that pid.
     */
    private val audiMenus by lazy {
        mutableListOf(
            MainMenu(R.string.default_menu_1, R.drawable.selector_power_mode, R.array.menu_full_factory_benz, 0x01, 4, Tables.resetTable),
            MainMenu(R.string.default_menu_3, R.drawable.selector_pressure_mode, R.array.menu_airbag, 0x02, 4, Tables.pressureTable),
            MainMenu(R.string.default_menu_4, R.drawable.selector_delay_mode, R.array.menu_delay_unlocking, 0x03, 4, Tables.timeTable),
            MainMenu(R.string.default_menu_5, R.drawable.selector_flashing_mode, R.array.menu_flash_signal, 0x04, 4, Tables.flagTable),
            MainMenu(R.string.default_menu_6, R.drawable.selector_found_mode, R.array.menu_searcher, 0x05, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_7, R.drawable.selector_found_mode, R.array.menu_searcher, 5, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_8, R.drawable.selector_found_mode, R.array.menu_searcher, 5, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_9, R.drawable.selector_external_mode, R.array.menu_control_output, 0x06, 4, Tables.commandTable),
            MainMenu(R.string.default_menu_19, R.drawable.selector_external_mode, R.array.menu_control_output, 0x06, 4, Tables.commandTable),
            MainMenu(R.string.default_menu_20, R.drawable.selector_speed_mode, R.array.menu_speed_warning, 0x07, 4, Tables.speedLimitTable),
            MainMenu(R.string.default_menu_21, R.drawable.selector_torque_mode, R.array.menu_load_control, 0x08, 4, Tables.torqueTable),
            MainMenu(R.string.default_menu_22, R.drawable.selector_status_mode, R.array.menu_status_switching, 0x09, 4, Tables.stateTable),
            MainMenu(R.string.default_menu_23, R.drawable.selector_reset_mode, R.array.menu_benz_gain, 0x0A, 4, Tables.gainTable),
            MainMenu(R.string.default_menu_17, R.drawable.selector_distance_mode, R.array.menu_manage, 0x0B, 4, Tables.indexTable)
        )
    }

    /**
     * Holds 13 entries with pids 0x01 to 0x0D. Several entries reuse the sensorTable or
     * speedLimitTable with different option arrays.
     */
    private val vwMenus by lazy {
        mutableListOf(
            MainMenu(R.string.default_menu_1, R.drawable.selector_power_mode, R.array.menu_full_factory_vw, 0x01, 4, Tables.extendedTable),
            MainMenu(R.string.default_menu_3, R.drawable.selector_pressure_mode, R.array.menu_airbag, 0x02, 4, Tables.pressureTable),
            MainMenu(R.string.default_menu_4, R.drawable.selector_delay_mode, R.array.menu_delay_unlocking, 0x03, 4, Tables.timeTable),
            MainMenu(R.string.default_menu_5, R.drawable.selector_flashing_mode, R.array.menu_flash_signal, 0x04, 4, Tables.flagTable),
            MainMenu(R.string.default_menu_6, R.drawable.selector_found_mode, R.array.menu_searcher, 0x05, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_7, R.drawable.selector_remind_mode, R.array.menu_searcher, 0x06, 4, Tables.rateTable),
            MainMenu(R.string.default_menu_8, R.drawable.selector_direction_mode, R.array.menu_turn_signal, 0x07, 4, Tables.offsetTable),
            MainMenu(R.string.default_menu_9, R.drawable.selector_external_mode, R.array.menu_control_output, 0x08, 4, Tables.commandTable),
            MainMenu(R.string.default_menu_19, R.drawable.selector_vw_mode_1, R.array.menu_vw_option_1, 0x09, 4, Tables.sensorTable),
            MainMenu(R.string.default_menu_20, R.drawable.selector_vw_mode_2, R.array.menu_vw_option_2, 0x0A, 4, Tables.speedLimitTable),
            MainMenu(R.string.default_menu_21, R.drawable.selector_vw_mode_3, R.array.menu_speed_warning, 0x0B, 4, Tables.speedLimitTable),
            MainMenu(R.string.default_menu_22, R.drawable.selector_vw_mode_4, R.array.menu_vw_option_3, 0x0C, 4, Tables.sensorTable),
            MainMenu(R.string.default_menu_23, R.drawable.selector_vw_mode_5, R.array.menu_vw_option_4, 0x0D, 4, Tables.sensorTable)
        )
    }

    /**
     * Passed to the adapter in initView. It is refilled by onReset and its items are changed in
     * place by showSetting, onConnectionLost and onAllFunctionsSwitched, each followed by a notify
     * call on mAdapter.
     */
    val menus = mutableListOf<MainMenu>()

    /**
     * Registered in onResume and unregistered in onPause, so it only hears adapter state changes
     * while the screen is in the foreground.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        Logger.info("蓝牙状态发生变化 state: ${BleManager.getInstance().bluetoothAdapter.state}")
                        // The state is read from BleManager's adapter at delivery time rather than
                        // from the intent extras. Only TURNING_ON and ON are handled; OFF and
                        // TURNING_OFF fall through with no effect.
                        when (BleManager.getInstance().bluetoothAdapter.state) {
                            BluetoothAdapter.STATE_TURNING_ON -> {
                                showLoading("蓝牙开启中...")
                            }

                            BluetoothAdapter.STATE_ON -> {
                                // This is where the first connection attempt happens when onResume
                                // had to switch Bluetooth on. On later STATE_ON broadcasts,
                                // autoConnect returns at once because scanPending is already
                                // false.
                                onBluetoothEnabled()
                                autoConnect()
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Each of the eight buttons gets an ActivityClickListener with its own index from 0 to 7. The
     * reconnect button gets a RetryClickListener instead.
     */
    override fun initData() {
        ib_manager.setOnClickListener(ActivityClickListener(0, this))
        ib_reconnect.setOnClickListener(RetryClickListener(this))
        ib_about.setOnClickListener(ActivityClickListener(1, this))
        tv_all_close.setOnClickListener(ActivityClickListener(2, this))
        tv_all_open.setOnClickListener(ActivityClickListener(3, this))
        tv_car_detect.setOnClickListener(ActivityClickListener(4, this))
        tv_factory_reset.setOnClickListener(ActivityClickListener(5, this))
        btn_unlock.setOnClickListener(ActivityClickListener(6, this))
        btn_lock.setOnClickListener(ActivityClickListener(7, this))

        // Requires initView to have run first, since mAdapter is lateinit.
        mAdapter.setOnItemClickListener(MainMenuItemClickListener(this))
    }


    override fun initView() {
        // The detect_text format takes a time string and a voltage. Before any detection, the
        // placeholder text and 0 fill them, matching what onConnectionLost does.
        tv_detect_result.text = getString(R.string.detect_text, getString(R.string.default_no_detect), 0)

        YoYo.with(Techniques.ZoomInLeft)
            .duration(700L)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .playOn(ll_top)

        // The grid has four columns. A fixed size is declared so item changes do not trigger a
        // relayout of the RecyclerView itself.
        view_recycler.setHasFixedSize(true)
        view_recycler.layoutManager = GridLayoutManager(this, 4)
        view_recycler.addItemDecoration(SpaceItemDecoration(this))
        // The adapter is created over `menus` while it is still empty. onReset below fills it for
        // the stored brand.
        mAdapter = MainMenuAdapter(this, R.layout.list_item_menu, menus).apply {
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn)
        }
        view_recycler.adapter = mAdapter

        // Must come after mAdapter is assigned, because onReset ends with notifyDataSetChanged.
        onReset()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Each call returns a fresh presenter. Other methods in this class also build their own
     * MainPresenter instances rather than sharing one.
     */
    override fun getPresenter(): BasePresenter<*> {
        return MainPresenter(this, this)
    }

    override fun getTitleText(): String {
        return getString(R.string.app_name)
    }

    override val titleBar: MyTitleBar?
        get() = tool_bar

    override fun isLightStatusBar(): Boolean {
        return false
    }

    /**
     * super is not called, so Back never closes the screen directly. Only confirming the dialog
     * reaches onControlClick(R.id.tool_bar), which calls finish(). The message differs depending
     * on whether a device is connected.
     */
    override fun onBackPressed() {
        if (RccSmartControlApp.isInitialized) {
            showConfirmDialog(R.string.exit_control, R.string.exit_confirm_connect, R.id.tool_bar)
        } else {
            showConfirmDialog(R.string.exit_control, R.string.exit_confirm, R.id.tool_bar)
        }
    }

    /**
     * Teardown order: disconnect devices, turn Bluetooth off if this app turned it on, clear the
     * sender's device, then destroy BleManager.
     */
    override fun onDestroy() {

        if (BleManager.getInstance().allConnectedDevice.isNotEmpty()) {
            BleManager.getInstance().disconnectAllDevice()
        }

        // Bluetooth that the user turned on is left on. Only an adapter this app enabled in
        // onResume is disabled here.
        if (hasOpenBT) {
            BleManager.getInstance().bluetoothAdapter?.let {
                if (it.isEnabled) {
                    BleManager.getInstance().bluetoothAdapter.disable()
                }
            }
        }
        BleCommandSender.getInstance().device = null
        BleManager.getInstance().destroy()

        // Cleared so that the next onResume runs onConnectionLost and treats the app as not connected.
        RccSmartControlApp.isInitialized = false
        super.onDestroy()
    }

    /**
     * On confirm, buttonId is forwarded to onControlClick. Cancel, or dismissing by tapping
     * outside (the dialog is cancelable), does nothing more. In this class it is used for exit
     * (tool_bar) and for unbind (ib_manager, relying on the default arg of -1).
     */
    @SuppressLint("InflateParams")
    fun showConfirmDialog(titleId: Int, messageId: Int, buttonId: Int) {
        val contentView = layoutInflater.inflate(R.layout.layout_normal_dialog, null)
        val headerView = layoutInflater.inflate(R.layout.layout_normal_header, null)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = getString(messageId)
        val tvHeaderTitle = headerView.findViewById<TextView>(R.id.tv_title)
        tvHeaderTitle.text = getString(titleId)
        val holder = ViewHolder(contentView)
        val dialog = DialogPlus.newDialog(this).apply {
            setCancelable(true)
            setGravity(Gravity.CENTER)
            setContentHolder(holder)
            setHeader(headerView)
            setFooter(R.layout.layout_normal_footer)
            setContentBackgroundResource(R.drawable.bg_corner_white)
            // Only the two footer button ids are handled; clicks on any other view in the dialog
            // are ignored.
            setOnClickListener(object : OnClickListener {
                override fun onClick(dialog: DialogPlus, view: View) {
                    when (view.id) {
                        R.id.btn_dialog_cancel -> dialog.dismiss()
                        R.id.btn_dialog_confirm -> {
                            dialog.dismiss()
                            onControlClick(buttonId)
                        }
                    }
                }
            })
        }.create()
        dialog.show()
    }

    /**
     * Pairs with the registration in onResume. Unregistering a receiver that was never registered
     * would throw IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(bluetoothStateReceiver)
    }

    /**
     * Request code 0 is the one used by startScanWithChecks. Scanning starts only when every
     * requested permission was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    startScan()
                } else {
                    // After "don't ask again", Android returns false for the rationale check. In
                    // that case the user is sent toward app settings; a plain denial only shows a
                    // toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *LocationPermissions.LOCATION_PERMISSIONS)) {
                        Logger.debug("申请的权限被选中不再次询问、、、")
                        AlertDialog.Builder(this).apply {
                            setTitle("权限说明")
                            setMessage("需要在设置中开启应用的位置权限！")
                            setPositiveButton(R.string.confirm, PermissionSettingsClickListener(this@MainActivity))
                            setNegativeButton(R.string.cancel, null)
                        }.show()
                    } else {
                        Logger.debug("申请的权限被拒绝、、、")
                        ToastUtil.showToast("位置权限被拒绝无法正常搜索设备")
                    }
                }
            }
        }
    }

    /**
     * When Bluetooth is off, nothing connects here. The STATE_ON broadcast later runs autoConnect
     * through the receiver registered below.
     */
    override fun onResume() {
        super.onResume()
        if (!BleManager.getInstance().isBlueEnable) {
            hasOpenBT = true
            BleManager.getInstance().bluetoothAdapter?.enable()
        } else {
            autoConnect()
        }
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(bluetoothStateReceiver, filter)

        // Puts the UI into its disconnected state whenever no device is initialized, for example
        // after onDestroy cleared the flag.
        if (!RccSmartControlApp.isInitialized) {
            onConnectionLost()
        }
    }

    /**
     * Scan results have no nickname or brand yet, so the device name fills all three text fields
     * and the address becomes the MAC. Passing fromScan = true makes a tap connect to the device.
     */
    override fun showDevices(list: List<BleDevice>) {
        val carList = arrayListOf<BindCar>()
        list.forEach {
            carList.add(BindCar(it.name, it.name, it.name, it.device.address))
        }
        showDeviceListDialog(getString(R.string.scan_result), carList, true)
    }

    override fun showCarBrand(brand: String) {
        tv_car_brand.text = brand
    }

    override fun onConnected() {
        tv_connect_status.text = getString(R.string.connected)
        iv_car_status.isSelected = true
        YoYo.with(Techniques.FadeInRight).duration(1000L).playOn(iv_car_status)
    }

    /**
     * After "all close" (isAllOperation false), every menu is switched off and reset to option 0,
     * then the grid is redrawn. After "all open", the menus are left as they are and a new
     * presenter requests all settings instead.
     */
    override fun onAllFunctionsSwitched() {
        if (!isAllOperation) {
            menus.forEach {
                it.status = isAllOperation
                if (!isAllOperation) {
                    it.selectIndex = 0
                }
            }
            mAdapter.notifyDataSetChanged()
        }
        Logger.info("全部功能操作：$isAllOperation")
        if (isAllOperation) {
            val presenter = MainPresenter(this, this)
            presenter.requestAllSettings()
        }
    }

    /**
     * The four door values and the trunk value are assigned straight to visibility, so callers
     * must pass View.VISIBLE, INVISIBLE or GONE. The detection time is the current clock formatted
     * as yyyy-MM-dd HH:mm.
     */
    override fun showStatus(
        voltageVal: Int, leftFrontVal: Int, rightFrontVal: Int,
        leftReverseVal: Int, rightReverseVal: Int, trunkVal: Int
    ) {
        tv_detect_result.text = getString(R.string.detect_text, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date()), voltageVal)
        iv_left_f.visibility = leftFrontVal
        iv_right_f.visibility = rightFrontVal
        iv_left_r.visibility = leftReverseVal
        iv_right_r.visibility = rightReverseVal
        iv_trunk.visibility = trunkVal
    }

    /**
     * The choice between the two toasts depends on currentLock, which was set by the lock or
     * unlock branch of onControlClick.
     */
    override fun onLockSuccess() {
        if (currentLock) {
            ToastUtil.showToast("落锁成功")
        } else {
            ToastUtil.showToast("解锁成功")
        }
    }

    /**
     * Only status 1 counts as success. The title comes from the last menu whose pid equals the
     * command; if no menu matches, the message carries no title text.
     */
    override fun showSetResult(command: Short, status: Int) {
        val isSuccess = status == 1
        var itemTitle = ""
        menus.forEach {
            if (it.pid == command) {
                itemTitle = getString(it.titleId)
            }
        }
        val message = if (isSuccess) getString(R.string.set_success, itemTitle) else getString(R.string.set_failed, itemTitle)
        ToastUtil.showToast(message)
    }

    /**
     * data[0] is the menu pid and the remaining bytes are the value. Each byte is read as unsigned
     * (0 to 255) and widened to Short. For example, [0x03, 0x01, 0xFF] gives pid 3 and the values
     * [1, 255]. data must hold the pid plus at least one value byte; shorter arrays throw.
     */
    override fun showSetting(data: ByteArray) {
        val dataArr = ShortArray(data.size - 1)
        for (i in 0 until dataArr.size) {
            dataArr[i] = data[i + 1].toUByte().toShort()
        }
        menus.forEach {
            if (data[0].toUByte().toShort() == it.pid) {
                // A first value of 0 always maps to option 0. Otherwise the whole value array must
                // equal a settingParam row in both length and contents. The last matching row
                // wins, and if none matches, the previous selectIndex is kept.
                if (dataArr[0] == 0.toShort()) {
                    it.selectIndex = 0
                } else {
                    for (i in it.settingParam.indices) {
                        if (dataArr.contentEquals(it.settingParam[i])) {
                            it.selectIndex = i
                        }
                    }
                }
                // A menu shows as switched on exactly when its selected option is not option 0.
                it.status = it.selectIndex != 0
                mAdapter.notifyItemChanged(menus.indexOf(it))
            }
        }
    }

    /**
     * Clears every status view, switches all menus off at option 0, and redraws the grid.
     */
    override fun onConnectionLost() {
        tv_connect_status.text = getString(R.string.connect_car)
        tv_detect_result.text = getString(R.string.detect_text, getString(R.string.default_no_detect), 0)
        tv_car_brand.text = ""
        iv_car_status.isSelected = false
        iv_left_f.visibility = View.GONE
        iv_right_f.visibility = View.GONE
        iv_left_r.visibility = View.GONE
        iv_right_r.visibility = View.GONE
        iv_trunk.visibility = View.GONE

        // hasReset is set by the factory-reset branch of onControlClick, so the disconnect that
        // follows a reset shows its toast once and then clears the flag.
        if (hasReset) {
            hasReset = false
            ToastUtil.showToast("已恢复出厂设置！")
        }
        YoYo.with(Techniques.FadeInRight).duration(1000L).playOn(iv_car_status)
        menus.forEach {
            it.status = false
            it.selectIndex = 0
        }
        mAdapter.notifyDataSetChanged()
    }

    // 按保存的车辆品牌加载功能菜单
    override fun onReset() {
        // menus receives references to the same MainMenu objects held by the lazy lists. Status
        // and selectIndex changes made earlier therefore remain on those objects when a brand list
        // is loaded again.
        menus.clear()
        // The brand is read afresh on every call, with BMW as the default, so a brand change made
        // elsewhere takes effect on the next onReset.
        val carBrandType by Preference("car_brand", CarBrand.BMW.value)
        when (carBrandType) {
            CarBrand.BENZ.value -> menus.addAll(benzMenus)
            CarBrand.AUDI.value -> menus.addAll(audiMenus)
            CarBrand.VW.value -> menus.addAll(vwMenus)
            else -> menus.addAll(defaultMenus)
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * scanPending is cleared before anything else, so this body runs at most once per activity
     * instance, even when it then returns because a device is already connected. Example: two
     * bound cars open a chooser whose tap connects; one car connects directly; none starts the
     * scan checks.
     */
    fun autoConnect() {
        if (!scanPending) {
            return
        }
        scanPending = false
        if (RccSmartControlApp.isInitialized) {
            return
        }
        val presenter = MainPresenter(this, this)
        val list = presenter.getBoundCars()
        if (list.isNotEmpty()) {
            if (list.size > 1) {
                showDeviceListDialog("选择连接的终端", list, true)
            } else {
                // Requires the single stored bound car to have a MAC; a null value throws here.
                presenter.connectDevice(list.first().deviceMac!!)
            }
        } else {
            startScanWithChecks()
        }
    }

    // 只在第一次时自动连接
    private var scanPending = true

    // 蓝牙已开启，关闭"蓝牙开启中"的提示
    private fun onBluetoothEnabled() {
        // Hides the loading indicator shown by the receiver on STATE_TURNING_ON, or by
        // startScanWithChecks when it enabled the adapter.
        hideLoading()
    }

    // 蓝牙开启 -> 位置权限检查 -> 扫描搜索设备
    fun startScanWithChecks() {
        // Returns without scanning after enabling the adapter. The later STATE_ON broadcast
        // reaches autoConnect, which scans only if scanPending is still true, so a call made after
        // the first attempt needs the user to start it again.
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().bluetoothAdapter?.enable()
            showLoading("蓝牙开启中...")
            return
        }
        // Android6.0 及以上需要开启定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing location service is treated the same as a disabled GPS provider: a toast
            // appears and no scan starts.
            val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val message = getString(R.string.tips_location_permission)
                ToastUtil.showToast(message)
                return
            }
        }

        //请求权限
        if (!PermissionUtils.hasSelfPermissions(this, *LocationPermissions.LOCATION_PERMISSIONS)) {
            // 是否需要先向用户解释申请权限的原因
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, *LocationPermissions.LOCATION_PERMISSIONS)) {
                val callback = WeakActivityCallback(this)
                Logger.info("对申请的权限进行解释说明")
                AlertDialog.Builder(this).apply {
                    setTitle("位置权限说明")
                    setMessage(R.string.call_location_permission)
                    setPositiveButton(R.string.confirm, ConfirmClickListener(callback))
                    setNegativeButton(R.string.cancel, null)
                }.show()
            } else {
                // The result arrives in onRequestPermissionsResult under request code 0.
                ActivityCompat.requestPermissions(this, LocationPermissions.LOCATION_PERMISSIONS, 0)
            }
        } else {
            startScan()
        }
    }

    /**
     * Scan callbacks go to the shared ScanCallbackDispatcher instance rather than to this
     * activity.
     */
    private fun startScan() {
        val scanCallback = ScanCallbackDispatcher.instance
        BleManager.getInstance().scan(scanCallback)
    }


    /**
     * With fromScan true, a tap connects to the chosen device. With the default false, used for
     * "my cars", a tap opens the rename dialog for that entry instead.
     */
    private fun showDeviceListDialog(title: String, carList: List<BindCar>, fromScan: Boolean = false) {
        val headerView = layoutInflater.inflate(R.layout.bottom_listview, null)
        headerView.findViewById<TextView>(R.id.tv_title).text = title
        val adapter = BindListAdapter(this, carList)
        DialogPlus.newDialog(this).apply {
            setCancelable(true)
            setAdapter(adapter)
            setGravity(Gravity.CENTER)
            setHeader(headerView)
            // Requires ScreenInfo.screenWidth to be set. For example, a width of 1080 gives a
            // dialog 720 wide.
            setContentWidth(ScreenInfo.screenWidth!! * 2 / 3)
            setContentBackgroundResource(R.drawable.bg_corner_white)
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(dialog: DialogPlus, item: Any?, view: View, position: Int) {
                    // the header (title) row comes with item null and position -1
                    if (position < 0) return
                    dialog.dismiss()
                    if (fromScan) {
                        // Requires the chosen entry to have a MAC; the connection runs on a newly
                        // built presenter.
                        MainPresenter(this@MainActivity, this@MainActivity).run { connectDevice(carList[position].deviceMac!!) }
                    } else {
                        showRenameDialog(this@MainActivity, carList, position)
                    }
                }
            })
        }.create().show()
    }

    /**
     * arg only matters for R.id.ib_manager and defaults to -1, which is the confirmed-unbind
     * branch.
     */
    fun onControlClick(id: Int, arg: Int = -1) {
        when (id) {
            R.id.btn_lock -> {
                // Set before the command is sent, because onLockSuccess reads it to choose the
                // lock toast.
                currentLock = true
                showLoading()
                BleCommandSender.getInstance().setLocked(true)
            }

            R.id.btn_unlock -> {
                currentLock = false
                showLoading()
                BleCommandSender.getInstance().setLocked(false)
            }

            // 退出
            R.id.tool_bar -> finish()

            // 恢复出厂设置
            R.id.tv_factory_reset -> {
                // Flag is read by onConnectionLost to show the factory-reset toast.
                hasReset = true
                showLoading()
                // Handler() binds to the calling thread's looper, here the main thread.
                // FactoryResetTask runs one second after the loading indicator appears.
                Handler().postDelayed(FactoryResetTask.instance, 1000)
            }

            // 全部关操作
            R.id.tv_all_close -> {
                // Read by onAllFunctionsSwitched to decide whether menus are cleared or all settings are
                // requested again.
                isAllOperation = false
                showLoading()
                BleCommandSender.getInstance().setAllFunctionsEnabled(false)
            }

            // 全部开操作
            R.id.tv_all_open -> {
                // true makes onAllFunctionsSwitched request all settings again instead of clearing
                // the menus.
                isAllOperation = true
                showLoading()
                BleCommandSender.getInstance().setAllFunctionsEnabled(true)
            }

            // 车辆管理菜单
            R.id.ib_manager -> {
                when (arg) {
                    // 绑定车辆
                    1 -> {
                        Logger.info("点击了绑定新车")
                        // Each manager action waits 400 ms before opening its next dialog or
                        // starting the scan checks.
                        Handler().postDelayed({ startScanWithChecks() }, 400)
                    }
                    //解绑车辆
                    2 -> {
                        Logger.info("点击了解绑车辆")
                        // Confirming calls onControlClick with ib_manager and the default arg
                        // -1, which sends the unbind packet.
                        Handler().postDelayed({ showConfirmDialog(R.string.unbind_confirm, R.string.unbind_tip, id) }, 400)
                    }
                    // 我的车辆
                    0 -> {
                        Logger.info("点击了我的车辆")
                        // The guard also protects the device!! read below. After onDestroy clears
                        // isInitialized, this branch stops here with a toast.
                        if (!RccSmartControlApp.isInitialized) {
                            ToastUtil.showToast("请先连接设备")
                            return
                        }
                        val carList = arrayListOf<BindCar>()
                        MainPresenter(this, this).getBoundCars().forEach {
                            // Keeps only the bound entries whose MAC equals the connected device's
                            // MAC.
                            if (it.deviceMac == BleCommandSender.getInstance().device!!.mac) {
                                carList.add(it)
                            }
                        }
                        // carList is empty when no bound car matches the connected device.
                        Logger.info("点击了我的车辆: ${carList.firstOrNull()?.carNickname}")
                        Handler().postDelayed({ showDeviceListDialog(getString(R.string.my_cars), carList) }, 400)
                    }
                    // 确认解绑后发送解绑指令
                    -1 -> {
                        showLoading(resId = R.string.unbinding)
                        // Reached only through the unbind confirmation dialog, which calls
                        // onControlClick with the default arg.
                        BleCommandSender.getInstance().sendPacket(0x02, shortArrayOf(0x07, 0x01))
                    }
                }
            }
        }
    }


    /**
     * These helpers take the activity as a parameter so listeners can call them without holding an
     * instance method reference.
     */
    companion object {
        /**
         * Does nothing when the chosen option is already selected, and menu.selectIndex is not
         * changed here. The payload is 8 shorts: the pid, then the chosen settingParam row, then
         * zero padding. Example: pid 0x03 with row [1, 2] sends [3, 1, 2, 0, 0, 0, 0, 0] under
         * menu.rid. A row longer than 7 would overflow the array.
         */
        fun sendMenuSetting(activity: MainActivity, menu: MainMenu, selectIndex: Int) {
            if (menu.selectIndex != selectIndex) {
                activity.showLoading()
                val dataArr = ShortArray(8)
                dataArr[0] = menu.pid
                for (i in menu.settingParam[selectIndex].indices) {
                    dataArr[i + 1] = menu.settingParam[selectIndex][i]
                }
                BleCommandSender.getInstance().sendPacket(menu.rid, dataArr)
            }
        }

        /**
         * The field starts with the current nickname. Saving goes through NicknameSaveListener,
         * which receives the list, the position and the edit field.
         */
        private fun showRenameDialog(activity: MainActivity, carList: List<BindCar>, position: Int) {
            val contentView = activity.layoutInflater.inflate(R.layout.dialog_rename_layout, null)
            val edtDeviceName = contentView.findViewById<BaseEditText>(R.id.edt_device_name)
            edtDeviceName.setText(carList[position].carNickname)
            AlertDialog.Builder(activity).apply {
                setView(contentView)
                setTitle("修改车辆名称")
                setPositiveButton(R.string.confirm, NicknameSaveListener(activity, carList, position, edtDeviceName))
                setNegativeButton(R.string.cancel, null)
            }.show()
        }

        /**
         * Shows the items as a cancelable bottom sheet. Item taps are handed to
         * MainActivityCallback together with the adapter and the id of the button that opened the
         * sheet.
         */
        fun showManagerDialog(activity: MainActivity, buttonId: Int, items: Array<String>) {
            val bottomAdapter = BottomDialogAdapter(activity, items.asList())
            DialogPlus.newDialog(activity).apply {
                setCancelable(true)
                setAdapter(bottomAdapter)
                setGravity(Gravity.BOTTOM)
                setContentBackgroundResource(R.drawable.bg_corner_white_top)
                setOnItemClickListener(MainActivityCallback(activity, bottomAdapter, buttonId))
            }.create().show()
        }
    }
}
