/*
 * Base for the Robolectric tests. It gives them the application, the preferences file the app
 * uses, the default Bluetooth adapter and control of the main looper. It can also find and tap
 * texts across the activity window and any showing dialog. The shared singletons and static flags
 * are reset after each test. One CarServer is started lazily for the whole test process.
 * LinkedTest adds a bound CarBox and a started MainActivity.
 */
package com.valtelio.rcc.smartcontrol

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import app.bluetooth.BleCommandSender
import ble.listener.ConnectionManager
import ble.listener.GattCallbackDispatcher
import ble.listener.ScanCallbackDispatcher
import box.CarBox
import car.control.presenter.MainPresenter
import carserver.CarServer
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.app.RccSmartControlApp
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** What every test shares: the car server stand-in, the app's preferences, the main looper, the screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the same file name Preference uses, so tests can seed what the app reads and check
     * what it stores.
     */
    val prefs: SharedPreferences get() = app.getSharedPreferences("rcc_smart_control", Context.MODE_PRIVATE)
    val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * Tests share one process, so listeners left on these singletons would receive later tests'
     * events. The static flags also go back to their defaults here.
     */
    @After
    fun resetSingletons() {
        ConnectionManager.instance.listeners.clear()
        GattCallbackDispatcher.instance.listeners.clear()
        ScanCallbackDispatcher.instance.listeners.clear()
        BleCommandSender.getInstance().callbacks.clear()
        BleCommandSender.getInstance().device = null
        RccSmartControlApp.isInitialized = false
        MainPresenter.isGetAllStatus = false
    }

    /**
     * Moves the main looper clock forward by ms and runs every task due by then. With 0 it runs
     * only what is already due.
     */
    fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Lets network answers arrive on the main looper. */
    fun waitFor(condition: () -> Boolean) {
        // At most 250 rounds with 20 ms sleeps, about 5 s in all, before it fails. Each round
        // first runs main-looper work, because answers from background threads are posted there.
        repeat(250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    fun toasted(text: String) = ShadowToast.showedToast(text)

    fun allowScan() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Every visible view under [root]. */
    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The texts shown by the activity and its dialogs. */
    fun texts(activity: Activity): List<String> = roots(activity).flatMap { views(it) }
        .filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    /**
     * The activity's decor comes first, then each showing dialog, so later entries are windows on
     * top.
     */
    fun roots(activity: Activity): List<View> = listOf(activity.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    /** Taps the visible text [text] in the activity's window (DialogPlus lives there too), or its list row. */
    fun tap(activity: Activity, text: String) {
        // last takes the match from the topmost window. For example, a dialog's button wins over
        // the same text on the screen below. If nothing matches, it throws NoSuchElementException.
        val view = roots(activity).flatMap { views(it) }.last { it.isShown && it is TextView && it.text.toString() == text }
        var child: View = view
        // Climbs to the view that sits directly in an AdapterView. With no list above, it climbs
        // to the window root.
        while (child.parent is View && child.parent !is AdapterView<*>) child = child.parent as View
        val list = child.parent
        if (list is AdapterView<*>) {
            // performItemClick calls the list's item listener with the row's position and id, as a
            // real tap on a row would.
            val position = list.getPositionForView(child)
            list.performItemClick(child, position, list.getItemIdAtPosition(position))
        } else {
            var target = view
            // The matched TextView may not be clickable itself, so the nearest clickable ancestor
            // gets the click.
            while (!target.isClickable && target.parent is View) target = target.parent as View
            target.performClick()
        }
        // Runs whatever the click posted.
        idle()
    }

    companion object {
        /**
         * Started on first access and kept for all tests. Its URL goes out as the system property
         * car.server.url, so tests touch server before building a screen.
         */
        val server: CarServer by lazy {
            CarServer().start().also { System.setProperty("car.server.url", it.baseUrl) }
        }
    }
}

/** A main screen linked to a powered box, as after a start with one bound car. */
abstract class LinkedTest : AppTest() {
    /**
     * A fresh box for each test, because JUnit makes a new test instance per method.
     */
    val box = CarBox()
    lateinit var main: ActivityController<MainActivity>
    val activity get() = main.get()

    /**
     * Gives the box and the stored prefs the same password, and stores a phone and a list holding
     * one car with this box's name and mac. commit writes synchronously, so MainActivity reads all
     * of it when created.
     */
    fun bindBox(password: String = "pw1234") {
        server
        box.password = password
        prefs.edit().putString("device_login_password", password).putString("login_phone_num", "13800138000")
            .putString("bind_car_list", """[{"carNickname":"宝马","carBrand":"宝马","deviceName":"${box.name}","deviceMac":"${box.mac}"}]""")
            .commit()
    }

    /**
     * Order matters. The box is powered and the adapter enabled before the screen is created,
     * started and resumed. The first idle lets the screen start its connection. The box then
     * accepts it, and the second idle delivers the link-up replies.
     */
    fun startLinked(): MainActivity {
        box.powerOn()
        shadowOf(adapter).setEnabled(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        box.acceptConnections()
        idle()
        return activity
    }

    /** The last frame the box received: command, then the data bytes. */
    fun lastFrame(): List<Int> = box.received.last().toList()
}
