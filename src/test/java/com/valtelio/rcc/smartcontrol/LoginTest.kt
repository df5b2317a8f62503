/*
 * Drives LoginActivity against CarServer: asking for a code, refusing bad phones and empty codes,
 * wrong and right codes, and turning network exceptions into messages. Server answers arrive off
 * the main thread, so those tests poll with waitFor.
 */
package com.valtelio.rcc.smartcontrol

import android.widget.Button
import android.widget.EditText
import app.presenter.BaseObserver
import car.control.presenter.LoginCallback
import car.control.presenter.LoginPresenter
import com.valtelio.rcc.smartcontrol.activity.LoginActivity
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    /**
     * server is touched first so its URL is set before the activity is built. The lazy build means
     * each test gets its own screen on first use.
     */
    private val login by lazy { server; Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun type(id: Int, text: String) = login.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) = login.findViewById<Button>(id).performClick()

    @Test
    fun aCodeIsAskedForAValidPhoneAndTheButtonCountsDown() {
        type(R.id.et_phone, "13800138001")
        click(R.id.btn_validate)
        waitFor { toasted(app.getString(R.string.login_password_success)) }
        val button = login.findViewById<Button>(R.id.btn_validate)
        assertFalse(button.isEnabled)
        // After a code request the button is disabled and counts down from 90 seconds. Idling
        // 90000 ms runs the whole countdown, and then the label and the enabled state come back.
        assertEquals("90秒后重新获取", button.text.toString())
        // The server records the code it sent, so the test can read it. It must be six characters.
        assertTrue(server.codeSentTo("13800138001")!!.length == 6)
        idle(90000)
        assertTrue(button.isEnabled)
        assertEquals(app.getString(R.string.validate_code), button.text.toString())
    }

    @Test
    fun anInvalidPhoneIsRefusedWithoutARequest() {
        type(R.id.et_phone, "12345")
        click(R.id.btn_validate)
        // The sleep gives a request, were one sent, time to reach the server, so the null check
        // below can catch it.
        Thread.sleep(200)
        idle()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertNull(server.codeSentTo("12345"))
    }

    @Test
    fun anEmptyCodeIsRefused() {
        type(R.id.et_phone, "13800138002")
        // With no code typed, the login is refused before any request, so the toast is there
        // without waitFor.
        click(R.id.btn_login)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        type(R.id.et_phone, "13800138003")
        // A code the server does not accept. The server's own message is shown, and the screen
        // stays open.
        type(R.id.et_code, "000000x")
        click(R.id.btn_login)
        waitFor { toasted("验证码错误") }
        assertFalse(login.isFinishing)
    }

    @Test
    fun theRightCodeLogsInStoresThePasswordAndOpensTheMainScreen() {
        type(R.id.et_phone, "13800138004")
        click(R.id.btn_validate)
        waitFor { server.codeSentTo("13800138004") != null }
        // Typing the code the server really sent makes the login succeed.
        type(R.id.et_code, server.codeSentTo("13800138004")!!)
        click(R.id.btn_login)
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("13800138004", prefs.getString("login_phone_num", null))
        val password = prefs.getString("device_login_password", "")!!
        // The app makes this password. The scan test shows only its first seven characters reach
        // the box.
        assertTrue(password.length in 1..7)
    }

    @Test
    fun networkFailuresBecomeMessages() {
        // onError is called directly with no network. Each known exception maps to its own text,
        // and anything else maps to a generic one.
        val observer: BaseObserver<Any?> = LoginCallback(LoginPresenter(login), login)
        observer.onError(SocketTimeoutException())
        assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast())
        observer.onError(ConnectException())
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast())
        observer.onError(IllegalStateException())
        assertEquals("未知错误，可能抛锚了吧~", ShadowToast.getTextOfLatestToast())
    }
}
