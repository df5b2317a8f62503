package com.valtelio.rcc.smartcontrol

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.TextView
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainBleTest : LinkedTest() {

    @Test
    fun scanPickConnectAndBindANewBox() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        server
        prefs.edit().putString("device_login_password", "pw1234").putString("login_phone_num", "13800138000").commit()
        allowScan()
        box.powerOn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // the app switched Bluetooth on; the system tells it so
        assertTrue(adapter.isEnabled)
        box.advertise()
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle()
        assertTrue(texts(activity).contains(app.getString(R.string.device_searching)))
        idle(10000)
        assertTrue(texts(activity).contains(app.getString(R.string.scan_result)))
        tap(activity, box.name)
        assertTrue(box.acceptConnections())
        idle()
        assertEquals("pw1234", box.password)
        assertTrue(toasted("绑定成功"))
        assertTrue(prefs.getString("bind_car_list", "")!!.contains(box.mac))
        assertEquals("宝马", activity.findViewById<TextView>(R.id.tv_car_brand).text)
        assertEquals(app.getString(R.string.connected), activity.findViewById<TextView>(R.id.tv_connect_status).text)
        assertTrue(RccSmartControlApp.isInitialized)
        waitFor { server.brandOf("13800138000") == 2 }
    }
}
