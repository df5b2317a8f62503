package com.valtelio.rcc.smartcontrol

import android.widget.TextView
import com.valtelio.rcc.smartcontrol.activity.SplashActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun firstOpenShowsTheAgreementDialog() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("用户协议"))
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable)
    }
}
