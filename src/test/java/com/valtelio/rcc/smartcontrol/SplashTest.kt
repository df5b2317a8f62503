/*
 * Robolectric tests for SplashActivity's first-run agreement dialog and its timed hand-off. Each
 * call to splash() builds and resumes a fresh activity. What it shows and where it goes depend on
 * the preferences is_first_open and device_login_password, which the tests read and write through
 * prefs, while idle(ms) moves time on.
 */
package com.valtelio.rcc.smartcontrol

import android.widget.TextView
import com.valtelio.rcc.smartcontrol.activity.LoginActivity
import com.valtelio.rcc.smartcontrol.activity.MainActivity
import com.valtelio.rcc.smartcontrol.activity.SplashActivity
import com.valtelio.rcc.smartcontrol.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashTest : AppTest() {

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun firstOpenShowsTheAgreementDialog() {
        splash()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("用户协议"))
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun agreeingIsRememberedAndLeadsToLoginOrMain() {
        val first = splash()
        tap(first, "同意")
        // Agreeing stores is_first_open as false at once; a missing key reads as true, which
        // counts as a first open.
        assertFalse(prefs.getBoolean("is_first_open", true))
        idle(1000)
        // The hand-off happens more than 1000 ms and at most 2000 ms after agreeing: the activity
        // is not finished after the first second and is finished after the second.
        assertFalse(first.isFinishing)
        idle(1000)
        assertTrue(first.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // later opens skip the dialog; a stored password goes to the main screen
        prefs.edit().putString("device_login_password", "pw1234").commit()
        val later = splash()
        // Dialogs from earlier activities stay in ShadowDialog's list, so only a showing dialog
        // owned by this activity counts.
        assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.ownerActivity === later && it.isShowing })
        idle(2000)
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val activity = splash()
        tap(activity, "不同意")
        assertTrue(activity.isFinishing)
        // Declining leaves is_first_open unset, so the dialog comes back on the next open.
        assertTrue(prefs.getBoolean("is_first_open", true))
    }

    @Test
    fun theTermsLinkOpensTheWebPage() {
        val activity = splash()
        tap(activity, "《隐私政策》")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("《隐私政策》", intent.getStringExtra("bar_title"))
        assertEquals("www.baidu.com", intent.getStringExtra("web_url"))
    }
}
