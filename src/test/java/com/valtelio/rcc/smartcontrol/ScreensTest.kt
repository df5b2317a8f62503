/*
 * Robolectric tests for the app's simpler screens: the about page, the brand list and its picture
 * page, the web page screen, the MyTitleBar view and the loading dialog. Each test builds an
 * activity with Robolectric.buildActivity(...).setup(), which takes it through create, start and
 * resume, and then reads its views by id. Robolectric records started activities instead of
 * launching them. Navigation is therefore checked by taking the recorded Intent from
 * shadowOf(activity).nextStartedActivity and, where the next screen matters, building that
 * activity from the same Intent. tap, views, idle, app and prefs come from AppTest.
 */
package com.valtelio.rcc.smartcontrol

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.valtelio.rcc.smartcontrol.activity.AboutActivity
import com.valtelio.rcc.smartcontrol.activity.DescriptionListActivity
import com.valtelio.rcc.smartcontrol.activity.FunctionDescriptionActivity
import com.valtelio.rcc.smartcontrol.activity.LoginActivity
import com.valtelio.rcc.smartcontrol.activity.WebViewActivity
import com.valtelio.rcc.smartcontrol.view.MyTitleBar
import com.wang.avi.AVLoadingIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ScreensTest : AppTest() {

    @Test
    fun aboutShowsTheVersionAndOpensItsRows() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.tv_version).text)
        assertEquals("关于", about.findViewById<TextView>(R.id.tv_title).text)
        tap(about, "功能说明")
        // nextStartedActivity removes the intent it returns, so each tap is checked before the
        // next one, and the following read gets the privacy-policy intent rather than this one
        // again.
        assertEquals(DescriptionListActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        tap(about, "隐私政策")
        val web = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // WebViewActivity takes its title and address from the extras bar_title and web_url; the
        // web page test below starts it with the same two keys.
        assertEquals("隐私政策", web.getStringExtra("bar_title"))
        assertEquals("http://protocol.example/ws/protocol/CarControllerPrivacy.html", web.getStringExtra("web_url"))
    }

    @Test
    fun functionDescriptionsShowTheBrandsPicture() {
        val list = Robolectric.buildActivity(DescriptionListActivity::class.java).setup().get()
        tap(list, "奔驰")
        val intent = shadowOf(list).nextStartedActivity
        // The recorded intent carries whatever brand the list put in it and starts the description
        // page by hand, so the page's title and picture show that the choice got through.
        val page = Robolectric.buildActivity(FunctionDescriptionActivity::class.java, intent).setup().get()
        assertEquals("奔驰功能说明", page.findViewById<TextView>(R.id.tv_title).text)
        val web = page.findViewById<WebView>(R.id.view_web)
        assertEquals("file:///android_res/mipmap/img_function_description_benz.jpg", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.builtInZoomControls)
        assertFalse(web.settings.displayZoomControls)
    }

    @Test
    fun theWebPageGoesBackThroughItsHistoryThenLeaves() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("bar_title", "用户协议").putExtra("web_url", "http://a.example/")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("用户协议", activity.findViewById<TextView>(R.id.tv_title).text)
        // single() fails the test unless exactly one WebView sits in the container.
        val web = views(activity.findViewById<LinearLayout>(R.id.container)).filterIsInstance<WebView>().single()
        assertEquals("http://a.example/", shadowOf(web).lastLoadedUrl)
        // the user follows a link on the page
        shadowOf(web).pushEntryToHistory("http://a.example/")
        shadowOf(web).pushEntryToHistory("http://a.example/next")
        // With two entries the first press goes back a page, which is one goBack call, and keeps
        // the screen open; the second press, with no earlier page left, finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(web).goBackInvocations)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // without an address there is no page: the screen still resumes, leaves and closes
        val empty = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        empty.get().onBackPressed()
        assertTrue(empty.get().isFinishing)
        empty.pause().stop().destroy()
    }

    @Test
    fun theTitleBarAppliesItsAttributesAndItsLeftButtonLeaves() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // A hand-built attribute set feeds MyTitleBar its custom attributes directly, outside any
        // layout file; the about activity serves only as its context.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.left_button_text, "返回首页")
            .addAttribute(R.attr.right_button_visible, "false")
            .addAttribute(R.attr.title_text, "标题")
            .build()
        val bar = MyTitleBar(about, attrs)
        assertEquals("返回首页", bar.findViewById<Button>(R.id.btn_left).text)
        // right_button_visible set to false hides the button as INVISIBLE, which keeps its space,
        // not as GONE.
        assertEquals(View.INVISIBLE, bar.findViewById<Button>(R.id.btn_right).visibility)
        assertEquals("标题", bar.findViewById<TextView>(R.id.tv_title).text)
        about.findViewById<MyTitleBar>(R.id.tool_bar).findViewById<Button>(R.id.btn_left).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun theLoadingDialogShowsItsTextAndHides() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.showLoading("蓝牙开启中...")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("蓝牙开启中...", dialog.findViewById<TextView>(R.id.loading_text).text)
        // The dialog object read after the first call now shows the string resource's text, so a
        // second showLoading reuses the open dialog and only swaps its text.
        login.showLoading(resId = R.string.device_connecting)
        assertEquals(app.getString(R.string.device_connecting), dialog.findViewById<TextView>(R.id.loading_text).text)
        login.hideLoading()
        idle()
        assertFalse(dialog.isShowing)
        // Hiding also sets the spinner view to GONE, not only the dialog.
        assertEquals(View.GONE, dialog.findViewById<AVLoadingIndicatorView>(R.id.indicator).visibility)
    }
}
