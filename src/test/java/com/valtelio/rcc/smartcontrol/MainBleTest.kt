/*
 * Tests the Bluetooth side of MainActivity with a CarBox: first scan and binding, linking one
 * stored car, a box that refuses, the picker for several cars, location and permission checks,
 * status polling, the settings walk, reconnecting after a drop, frame building and notification
 * parsing. Tests that need a live link call bindBox then startLinked. The others build the
 * activity themselves. Frames are read from box.received as the command followed by data bytes.
 */
package com.valtelio.rcc.smartcontrol

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import app.bluetooth.BleCommandSender
import ble.frame.Frame
import ble.listener.ConnectionManager
import box.CarBox
import com.clj.fastble.BleManager
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainBleTest : LinkedTest() {

    @Test
    fun scanPickConnectAndBindANewBox() {
        server
        // eight bytes: the packet holds the first seven
        prefs.edit().putString("device_login_password", "pw123456").putString("login_phone_num", "13800138000").commit()
        allowScan()
        box.powerOn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // the app switched Bluetooth on; the system tells it so
        assertTrue(adapter.isEnabled)
        box.advertise()
        // The STATE_ON broadcast tells the screen the adapter is up, which starts the scan. The
        // idle then shows the searching text.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle()
        assertTrue(texts(activity).contains(app.getString(R.string.device_searching)))
        // Idling 10 s lets the scan end and the result list appear.
        idle(10000)
        assertTrue(texts(activity).contains(app.getString(R.string.scan_result)))
        // a tap on the list's title leaves the list up
        tap(activity, app.getString(R.string.scan_result))
        tap(activity, box.name)
        // The pick starts a connection that the box now accepts. Binding then sends the password
        // and stores the car.
        assertTrue(box.acceptConnections())
        idle()
        assertEquals("pw12345", box.password)
        assertTrue(toasted("绑定成功"))
        assertTrue(prefs.getString("bind_car_list", "")!!.contains(box.mac))
        assertEquals("宝马", activity.findViewById<TextView>(R.id.tv_car_brand).text)
        assertEquals(app.getString(R.string.connected), activity.findViewById<TextView>(R.id.tv_connect_status).text)
        assertTrue(RccSmartControlApp.isInitialized)
        // The brand goes to the server asynchronously, so the test polls until the server records
        // brand 2 for the phone.
        waitFor { server.brandOf("13800138000") == 2 }
        // the app switched Bluetooth on, so it switches it off again
        main.pause().stop().destroy()
        assertFalse(adapter.isEnabled)
    }

    @Test
    fun oneBoundCarIsLinkedWithItsStoredPasswordWithoutAScan() {
        bindBox()
        startLinked()
        // With exactly one bound car, the screen connects directly and registers no scan callback.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        // received[1], the second frame, is command 2, data 3, the six password characters, then a
        // 255: nine values in all.
        assertEquals(listOf(2, 3) + "pw1234".map { it.code } + 255, box.received[1].take(9))
        assertEquals(app.getString(R.string.connected), activity.findViewById<TextView>(R.id.tv_connect_status).text)
    }

    @Test
    fun aBoxBoundToAnotherPasswordRefusesAndIsLeft() {
        bindBox()
        // The box now holds a password the app does not know, so it refuses the link.
        box.password = "other"
        startLinked()
        assertTrue(toasted("设备已被绑定"))
        assertFalse(RccSmartControlApp.isInitialized)
        assertEquals(app.getString(R.string.connect_car), activity.findViewById<TextView>(R.id.tv_connect_status).text)
    }

    @Test
    fun severalBoundCarsOpenAPicker() {
        bindBox()
        // Replaces the single car with two entries, which brings up the picker instead of a direct
        // connection.
        prefs.edit().putString("bind_car_list",
            """[{"carNickname":"车一","deviceMac":"20:19:06:18:00:01"},{"carNickname":"车二","deviceMac":"20:19:06:18:00:02"}]""").commit()
        shadowOf(adapter).setEnabled(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(texts(activity).containsAll(listOf("选择连接的终端", "车一", "车二")))
        tap(activity, "车一")
        // Tapping the first car starts a connection, which the powered box accepts.
        assertTrue(box.powerOn().acceptConnections())
    }

    @Test
    fun scanChecksLocationAndPermissionFirst() {
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // GPS is off before the screen is created, so its first scan stops at the location check.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(adapter).setEnabled(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // location off: a tip, no scan
        assertTrue(toasted(app.getString(R.string.tips_location_permission)))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // no permission: asked for with request code 0
        activity.startScanWithChecks()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(0, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // denied for good: a dialog to the app's settings
        activity.onRequestPermissionsResult(0, request.requestedPermissions, IntArray(2) { -1 })
        idle()
        assertTrue(texts(activity).contains("需要在设置中开启应用的位置权限！"))
        // granted: the scan runs and finds nothing
        allowScan()
        // IntArray(2) is all zeros, which is PERMISSION_GRANTED. allowScan has granted the
        // permissions, so the scan runs. The box never advertises, so after 10 s nothing is found.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, IntArray(2))
        idle(10000)
        assertTrue(toasted("未发现设备"))
    }

    @Test
    fun statusIsPolledEveryThreeSecondsAndShown() {
        bindBox()
        // These are the values the box will report in its status frame.
        box.voltage = 1234
        box.flags = 0x05
        startLinked()
        // Drops the link-up frames. After 3000 ms the poll has sent command 1 with data 1.
        box.received.clear()
        idle(3000)
        assertEquals(listOf(1, 1), lastFrame().take(2))
        // The reported voltage ends the detect text.
        assertTrue(activity.findViewById<TextView>(R.id.tv_detect_result).text.endsWith("1234"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_left_f).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_right_f).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_left_r).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_trunk).visibility)
    }

    @Test
    fun theSettingsWalkFillsEveryMenu() {
        bindBox()
        // Only pids 3 and 14 have stored values. Every other pid stays without one.
        box.settings[3] = intArrayOf(1, 3, 255, 255, 255, 255, 255)
        box.settings[14] = intArrayOf(1, 2, 255, 255, 255, 255, 255)
        startLinked()
        assertEquals(2, activity.menus.first { it.pid.toInt() == 14 }.selectIndex)
        // The walk asks for pids 1 to 15 in order, one command-3 frame each.
        assertEquals((1..15).toList(), box.received.filter { it[0] == 3 }.map { it[1] })
        val pressure = activity.menus.first { it.pid.toInt() == 3 }
        assertEquals(2, pressure.selectIndex)
        assertTrue(pressure.status)
        // Pid 1 has nothing stored, so its menu shows as off.
        assertFalse(activity.menus.first { it.pid.toInt() == 1 }.status)
        // the walk is over: polling again
        box.received.clear()
        idle(3000)
        assertEquals(listOf(1, 1), lastFrame().take(2))
    }

    @Test
    fun aLostBoxResetsTheScreenAndIsReconnected() {
        bindBox()
        startLinked()
        // Losing the link clears the ready flag and the status text. After 500 ms the screen tries
        // again, and the box accepts.
        box.dropLink()
        idle()
        assertFalse(RccSmartControlApp.isInitialized)
        assertEquals(app.getString(R.string.connect_car), activity.findViewById<TextView>(R.id.tv_connect_status).text)
        idle(500)
        assertTrue(box.acceptConnections())
        idle()
        assertTrue(RccSmartControlApp.isInitialized)
    }

    @Test
    fun commandsWhileNotLinkedAreRefused() {
        shadowOf(adapter).setEnabled(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Without a link, a lock command gives two toasts: one asking for a connection, one saying
        // the send failed.
        activity.onControlClick(R.id.btn_lock)
        assertTrue(toasted("请先连接设备！"))
        assertTrue(toasted("指令发送失败"))
    }

    @Test
    fun framesAreBuiltWithTheFoldedChecksumAndMayBeSplit() {
        bindBox()
        startLinked()
        BleCommandSender.getInstance().setLocked(true)
        idle()
        // 0x55 0xAA, command, 8 data bytes; the sum 0x6FD folds to 0x103, then to 0x04
        val written = shadowOf(shadowOf(box.device).bluetoothGatts.last()).latestWrittenBytes
        // 0x55 + 0xAA + 2 + 1 + 1 + 6 × 255 = 1789 = 0x6FD, the sum that the comment above folds.
        assertEquals(listOf(0x55, 0xAA, 2, 1, 1, 255, 255, 255, 255, 255, 255, 4), written.map { it.toInt() and 0xFF })
        // Writes are now split into chunks of at most 5 bytes. The box still rebuilds the whole
        // frame.
        BleManager.getInstance().splitWriteNum = 5
        try {
            BleCommandSender.getInstance().setAllFunctionsEnabled(false)
            idle()
            assertEquals(listOf(2, 6, 0), lastFrame().take(3))
        } finally {
            // BleManager is a process-wide singleton, so 20 is put back even when an assertion
            // fails.
            BleManager.getInstance().splitWriteNum = 20
        }
    }

    @Test
    fun theParserFindsFramesAcrossAndWithinNotifications() {
        val frames = mutableListOf<Frame>()
        val listener = object : ConnectionManager.Listener {
            override fun onFrame(frame: Frame) {
                frames += frame
            }
        }
        // The listener stays on the singleton until resetSingletons clears it.
        ConnectionManager.instance.listeners.add(listener)
        // Each built frame is 12 bytes, with the checksum at index 11. The given data bytes are
        // padded with zeros.
        val status = CarBox.frame(129, intArrayOf(1, 4, 210, 3))
        val ack = CarBox.frame(130, intArrayOf(6))
        // split across two notifications, after some noise
        ConnectionManager.instance.onCharacteristicChanged(byteArrayOf(0x13) + status.copyOfRange(0, 5))
        ConnectionManager.instance.onCharacteristicChanged(status.copyOfRange(5, 12))
        // a bad checksum is dropped; two frames in one notification both count
        val bad = ack.copyOf().also { it[11] = (it[11] + 1).toByte() }
        ConnectionManager.instance.onCharacteristicChanged(bad + ack + status)
        // Expected order: the split status frame, the good ack, then the trailing status. The bad
        // copy yields nothing.
        assertEquals(listOf<Short>(129, 130, 129), frames.map { it.command })
        assertEquals(listOf(1, 4, 210, 3, 0, 0, 0, 0), frames[0].data.map { it.toInt() and 0xFF })
    }
}
