package com.belverio.h5application.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class DisplayUtilTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun measuresAtDensityTwo() {
        assertEquals(20, DisplayUtil.dp2px(activity, 10))
        assertEquals(20, DisplayUtil.dpToPx(10f, activity.resources))
        assertEquals(11, DisplayUtil.px2dp(activity, 21))
        assertEquals(12f, DisplayUtil.dipOrDpToFloat("12dp"), 0f)
        assertEquals(8f, DisplayUtil.dipOrDpToFloat("8dip"), 0f)
        assertEquals(48, DisplayUtil.getStatusBarHeight(activity))
        assertEquals(112, DisplayUtil.getActionbarHeight(activity))
        assertEquals(160, DisplayUtil.getAcbAndSbHeight(activity))
        assertEquals(0, DisplayUtil.getNavigationBarHeight(activity))
        assertEquals(640, DisplayUtil.getDisplayWidth())
        assertEquals(940, DisplayUtil.getDisplayHeight())
        assertEquals(3.55f, DisplayUtil.getPhysicsScreenSize(activity), 0.01f)
    }

    @Test
    fun themeValues() {
        assertNotNull(DisplayUtil.getDrawableByAttr(activity, android.R.attr.windowBackground))
        assertEquals(0xFF008577.toInt(), DisplayUtil.getColorByAttr(activity, androidx.appcompat.R.attr.colorAccent))
    }

    @Test
    fun keyboardOnAndOff() {
        val editText = EditText(activity)
        activity.setContentView(editText)
        DisplayUtil.setInputMethodManager(null)
        DisplayUtil.keyboardOn(activity)
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertTrue(shadowOf(manager).isSoftInputVisible)
        DisplayUtil.keyboardOff(activity, editText)
        assertFalse(shadowOf(manager).isSoftInputVisible)
    }

    @Test
    fun statusBarLightModeIsFalseOnAStockSystem() {
        assertFalse(DisplayUtil.FlymeSetStatusBarLightMode(activity.window, true))
        assertFalse(DisplayUtil.MIUISetStatusBarLightMode(activity.window, true))
        assertFalse(DisplayUtil.FlymeSetStatusBarLightMode(null, false))
    }
}
