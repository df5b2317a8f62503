/*
 * Tests the controls of MainActivity over a live link: the menu grid for each stored brand,
 * picking and sending a setting, unsigned matching of setting replies, lock and unlock, all off
 * and all on, the car check, factory reset, renaming and unbinding through the car manager,
 * reconnecting, and leaving the screen. Most steps tap visible texts through AppTest.tap and then
 * check the frames in box.received, the toasts and the menus.
 */
package com.valtelio.rcc.smartcontrol

import android.widget.EditText
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainControlTest : LinkedTest() {

    /**
     * The string of each menu's titleId, in grid order.
     */
    private fun titles() = activity.menus.map { app.getString(it.titleId) }

    @Test
    fun theMenuGridFollowsTheStoredBrand() {
        shadowOf(adapter).setEnabled(true)
        // The brand is stored before the screen is created, which picks 12 menus ending with the
        // one checked below.
        prefs.edit().putInt("car_brand", 1).commit()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("智能车控", activity.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(12, activity.menus.size)
        assertEquals("折叠保护", titles().last())
        assertTrue(texts(activity).contains("低功耗"))
        // onReset rebuilds the grid from the stored brand. For example, brand 4 gives 13 menus and
        // brands 2 and 7 give 15.
        mapOf(2 to 15, 3 to 14, 4 to 13, 7 to 15).forEach { (brand, count) ->
            prefs.edit().putInt("car_brand", brand).commit()
            activity.onReset()
            assertEquals(count, activity.menus.size)
        }
    }

    @Test
    fun aMenuSettingIsPickedSentAndConfirmed() {
        bindBox()
        startLinked()
        tap(activity, "悬挂气压")
        // The setting picker sits in the activity's window, so its first WheelView is found there.
        val wheel = views(activity.window.decorView).filterIsInstance<WheelView>().first()
        assertEquals(0, wheel.currentItem)
        assertEquals(5, wheel.childCount)
        tap(activity, "等级3")
        assertEquals(2, wheel.currentItem)
        box.received.clear()
        tap(activity, "确定")
        // Command 4, pid 3, 1 to switch it on, value 3 from the chosen row, then five 255 bytes of
        // padding.
        assertEquals(listOf(4, 3, 1, 3, 255, 255, 255, 255, 255), box.received.first().toList())
        assertTrue(toasted("悬挂气压设置成功"))
        val menu = activity.menus.first { it.pid.toInt() == 3 }
        assertEquals(2, menu.selectIndex)
        assertTrue(menu.status)
        // the row already chosen sends nothing
        box.received.clear()
        // Index 2 is already the selection, so sending it again writes nothing.
        MainActivity.sendMenuSetting(activity, menu, 2)
        idle()
        assertTrue(box.received.isEmpty())
    }

    @Test
    fun rowsAreMatchedAsUnsignedBytes() {
        bindBox()
        startLinked()
        val menu = activity.menus.first { it.pid.toInt() == 3 }
        // -1 is 255 as an unsigned byte. The data is pid 3, on, value 3, which selects row 2.
        activity.showSetting(byteArrayOf(3, 1, 3, -1, -1, -1, -1, -1))
        assertEquals(2, menu.selectIndex)
        // Value 9 matches no row, so the selection stays.
        activity.showSetting(byteArrayOf(3, 1, 9, -1, -1, -1, -1, -1))
        assertEquals(2, menu.selectIndex)
        // A second byte of 0 switches the menu off and sets the selection back to 0, whatever the
        // value.
        activity.showSetting(byteArrayOf(3, 0, 9, -1, -1, -1, -1, -1))
        assertEquals(0, menu.selectIndex)
        assertFalse(menu.status)
    }

    @Test
    fun lockAndUnlockAfterConfirming() {
        bindBox()
        startLinked()
        // Each command waits for the confirm dialog. The frames are command 2, data 1, then 1 to
        // lock or 2 to unlock.
        tap(activity, "落锁")
        tap(activity, "确定")
        assertEquals(listOf(2, 1, 1), lastFrame().take(3))
        assertTrue(toasted("落锁成功"))
        tap(activity, "解锁")
        tap(activity, "确定")
        assertEquals(listOf(2, 1, 2), lastFrame().take(3))
        assertTrue(toasted("解锁成功"))
    }

    @Test
    fun allCloseClearsTheMenusAndAllOpenAsksForThemAgain() {
        bindBox()
        box.settings[3] = intArrayOf(1, 3, 255, 255, 255, 255, 255)
        startLinked()
        tap(activity, "全部关闭")
        tap(activity, "确定")
        // any is used because other frames may follow the all-off command.
        assertTrue(box.received.any { it.take(3) == listOf(2, 6, 0) })
        assertTrue(activity.menus.none { it.status })
        box.received.clear()
        tap(activity, "全部开启")
        tap(activity, "确定")
        // All on is sent first, and then the settings walk starts again at pid 1.
        assertEquals(listOf(2, 6, 1), box.received.first().take(3))
        assertEquals(listOf(3, 1), box.received[1].take(2))
    }

    @Test
    fun carDetectAsksForTheStatusTwoSecondsLater() {
        bindBox()
        box.voltage = 777
        startLinked()
        tap(activity, "车辆检测")
        // The check shows the query text at once. The status request follows 2000 ms later.
        assertTrue(texts(activity).contains(app.getString(R.string.engine_query)))
        box.received.clear()
        idle(2000)
        assertEquals(listOf(1, 1), box.received.first().take(2))
        assertTrue(activity.findViewById<TextView>(R.id.tv_detect_result).text.endsWith("777"))
    }

    @Test
    fun factoryResetIsSentASecondLaterAndToldOnce() {
        bindBox()
        box.settings[3] = intArrayOf(1, 3, 255, 255, 255, 255, 255)
        startLinked()
        tap(activity, "恢复出厂")
        tap(activity, "确定")
        box.received.clear()
        idle(1000)
        // Command 2 with data 5 and 1 is the packet FactoryResetTask sends, and it leaves 1000 ms
        // after the confirm.
        assertEquals(listOf(2, 5, 1), box.received.first().take(3))
        assertTrue(box.settings.isEmpty())
        assertTrue(toasted("已恢复出厂设置"))
        box.dropLink()
        idle()
        // The link dropping after a reset gives a second toast, which differs by its final mark.
        assertTrue(toasted("已恢复出厂设置！"))
    }

    @Test
    fun carManagerRenamesAndUnbindsTheLinkedCar() {
        bindBox()
        startLinked()
        tap(activity, "车辆管理")
        tap(activity, "我的车辆")
        // The car list comes up after a delay, which the 400 ms idle covers before its row is
        // tapped.
        idle(400)
        tap(activity, "宝马")
        // The last EditText across all windows is the rename field of the newest dialog.
        roots(activity).flatMap { views(it) }.filterIsInstance<EditText>().last().setText("我的宝马")
        tap(activity, "确定")
        assertTrue(toasted("修改成功"))
        assertTrue(prefs.getString("bind_car_list", "")!!.contains("我的宝马"))

        tap(activity, "车辆管理")
        tap(activity, "解绑车辆")
        idle(400)
        tap(activity, "确定")
        idle()
        // Unbinding is the last command-2 frame, data 7 then 1. Afterwards the box holds no
        // password and the link is down.
        assertEquals(listOf(2, 7, 1), box.received.last { it[0] == 2 }.take(3))
        assertTrue(toasted("解绑成功"))
        assertFalse(prefs.getString("bind_car_list", "")!!.contains(box.mac))
        assertEquals(null, box.password)
        assertFalse(RccSmartControlApp.isInitialized)
    }

    @Test
    fun carManagerAsksForALinkFirst() {
        shadowOf(adapter).setEnabled(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(activity, "车辆管理")
        tap(activity, "我的车辆")
        assertTrue(toasted("请先连接设备"))
    }

    @Test
    fun myCarsOpensEvenWhenTheLinkedBoxIsNotInTheList() {
        bindBox()
        startLinked()
        // The stored list is emptied after the link is up, so the linked box is in no list.
        prefs.edit().putString("bind_car_list", "[]").commit()
        tap(activity, "车辆管理")
        tap(activity, "我的车辆")
        idle(400)
        // The last text shown across the windows is the list's title, with no car row after it.
        assertEquals(listOf("我的车辆"), texts(activity).takeLast(1))
    }

    @Test
    fun reconnectDropsTheLinkThenScans() {
        bindBox()
        allowScan()
        startLinked()
        // The app asks before dropping the link. After the drop, a scan is registered, since
        // allowScan granted the permissions.
        tap(activity, "重新连接")
        assertTrue(texts(activity).contains(app.getString(R.string.tip_disconnect)))
        tap(activity, "断开")
        idle(100)
        assertFalse(RccSmartControlApp.isInitialized)
        assertFalse(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun backConfirmsThenLeavesAndDestroyLetsGoOfTheBox() {
        bindBox()
        startLinked()
        // With a live link, Back first asks for confirmation.
        activity.onBackPressed()
        idle()
        assertTrue(texts(activity).contains(app.getString(R.string.exit_confirm_connect)))
        tap(activity, "确定")
        assertTrue(activity.isFinishing)
        // Destroying the screen lets go of the box: the ready flag is cleared and FastBle holds no
        // connected device.
        main.pause().stop().destroy()
        idle()
        assertFalse(RccSmartControlApp.isInitialized)
        assertTrue(com.clj.fastble.BleManager.getInstance().allConnectedDevice.isEmpty())
    }
}
