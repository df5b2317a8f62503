/*
 * Stand-in host (the phone): runs the app under Robolectric from its launcher activity, with the car server
 * stand-in and the car-controller box stand-in, and prints what each screen shows: its texts (a picker wheel's
 * current row *marked*), a web view's address, every toast since the last command. Commands on standard input:
 *   tap <view id or text> | type <view id> <text> | wait <seconds> | back | quit
 * Started by bin/start (README.md).
 */
package host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import box.CarBox
import carserver.CarServer
import com.contrarywind.view.WheelView
import com.valtelio.rcc.smartcontrol.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // a tall phone: the whole menu grid shows without scrolling
class AppHost {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val app: Application = RuntimeEnvironment.getApplication()
    private var toasts = 0
    private var advertised = false
    private lateinit var box: CarBox

    @Test
    fun run() {
        val server = CarServer(Integer.getInteger("car.server.port", 0)).start()
        System.setProperty("car.server.url", System.getProperty("car.server.url") ?: server.baseUrl)
        println("[host] car server stand-in at ${System.getProperty("car.server.url")}")
        // Both location permissions are granted before the app starts, where a phone on Android 6
        // or later leaves such permissions to the user at runtime, so the app's permission checks
        // pass from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        box = CarBox().powerOn()
        stack.addLast(Robolectric.buildActivity(SplashActivity::class.java).setup())
        settle()
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val (command, rest) = (line.split(' ', limit = 2) + "").let { it[0] to it[1] }
            when (command) {
                "quit" -> break
                "tap" -> find(rest)?.let { click(it) } ?: println("[host] nothing to tap: $rest")
                "type" -> (rest.split(' ', limit = 2) + "").let { (id, text) -> (find(id) as? EditText)?.setText(text) }
                "wait" -> ShadowLooper.idleMainLooper(((rest.toDoubleOrNull() ?: 1.0) * 1000).toLong(), TimeUnit.MILLISECONDS)
                "back" -> top().onBackPressed()
                "" -> {}
                else -> println("[host] commands: tap <id or text>, type <id> <text>, wait <seconds>, back, quit")
            }
            settle()
            show()
        }
        server.stop()
    }

    private fun top(): Activity = stack.last().get()

    /** Lets the app and its network calls run, then follows the activities it starts and finishes. */
    private fun settle() {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            // the system tells the app when Bluetooth has come on; the box is in range
            if (!advertised && BluetoothAdapter.getDefaultAdapter().isEnabled) {
                box.advertise()
                advertised = true
                app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
                ShadowLooper.idleMainLooper()
            }
            box.acceptConnections()
            shadowOf(app).nextStartedActivity?.let { intent ->
                stack.last().pause().stop()
                stack.addLast(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup())
            }
            while (stack.size > 0 && top().isFinishing) {
                stack.removeLast().pause().stop().destroy()
                stack.lastOrNull()?.restart()?.resume()
            }
            if (stack.isEmpty()) return
            Thread.sleep(20)
        }
    }

    private fun roots(): List<View> =
        listOf(top().window.decorView) + ShadowDialog.getShownDialogs().distinct().filter { it.isShowing && activityOf(it.context) === top() }.mapNotNull { it.window?.decorView }

    private fun activityOf(context: Context): Activity? =
        context as? Activity ?: (context as? android.content.ContextWrapper)?.baseContext?.let { activityOf(it) }

    private fun views(root: View): List<View> =
        if (root is ViewGroup && root.visibility == View.VISIBLE) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
        else listOf(root)

    private fun find(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val all = roots().flatMap { views(it) }.filter { it.isShown }
        return all.lastOrNull { id != 0 && it.id == id } ?: all.lastOrNull { it is TextView && it.text.toString() == name }
    }

    /**
     * A tap calls the click handlers directly and sends no touch events, unlike a finger on a
     * phone, so a view that reacts only to touches does not respond; a row inside an AdapterView
     * is clicked as an item of that view.
     */
    private fun click(view: View) {
        var child = view
        var parent: android.view.ViewParent? = view.parent
        while (parent is View && parent !is AdapterView<*>) {
            child = parent
            parent = (parent as View).parent
        }
        if (parent is AdapterView<*>) {
            val position = parent.getPositionForView(child)
            parent.performItemClick(child, position, parent.getItemIdAtPosition(position))
        } else if (!view.performClick()) {
            (view.parent as? View)?.performClick()
        }
    }

    private fun show() {
        if (stack.isEmpty()) {
            println("[host] the app has closed")
            return
        }
        println("== ${top().javaClass.simpleName} ==")
        for (root in roots()) {
            val texts = views(root).filter { it.isShown && it is TextView }.map { it as TextView }
                .map { if (it.text.isEmpty() && it is EditText) "[${it.hint}]" else if (it.isSelected && it.parent is WheelView) "*${it.text}*" else it.text.toString() }
                .filter { it.isNotBlank() }
            println(texts.joinToString(" | "))
            views(root).filter { it.isShown && it is WebView }.forEach { println("[web] ${(it as WebView).url}") }
        }
        val shown = shadowOf(app).shownToasts
        shown.drop(toasts).forEach { println("[toast] ${ReflectionHelpers.getField<String>(Shadow.extract(it), "text")}") }
        toasts = shown.size
    }
}
