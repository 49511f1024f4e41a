package com.belverio.h5application.utils

import android.content.ClipboardManager
import android.content.Context
import com.belverio.h5application.MyApp
import com.belverio.h5application.utils.update.NewUpdateManager
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun inputChecks() {
        assertTrue(Utils.isMobile("13812345678"))
        assertFalse(Utils.isMobile("12812345678"))
        assertFalse(Utils.isMobile(""))

        assertTrue(Utils.isEmail("user.name@example.com"))
        assertTrue(Utils.isEmail("User.Name@Example.com"))
        assertFalse(Utils.isEmail("user..name@example.com"))
        assertFalse(Utils.isEmail(""))

        assertTrue(Utils.isCardValidable("110101199010150012"))
        assertTrue(Utils.isCardValidable("11010120001231001x"))
        assertFalse(Utils.isCardValidable("110101199013150012"))
        assertFalse(Utils.isCardValidable(null))

        assertTrue(Utils.isValidPassword("abc123"))
        assertFalse(Utils.isValidPassword("abcdef"))
        assertFalse(Utils.isValidPassword("!@#"))

        assertTrue(Utils.isNumeric("12345"))
        assertFalse(Utils.isNumeric("12.5"))
        assertFalse(Utils.isNumeric(null))

        assertTrue(Utils.isUrl("https://www.example.com/path"))
        assertTrue(Utils.isUrl("http://127.0.0.1"))
        assertFalse(Utils.isUrl("www.example.com"))
        assertFalse(Utils.isUrl(""))
    }

    @Test
    fun numberFormats() {
        assertEquals(0.29, Utils.getMoneyFormat(0.29), 0.0)
        assertEquals(1.99, Utils.getMoneyFormat(1.999), 0.0)
        assertEquals("0.13", Utils.getMoneyFormatNew(0.125))
        assertEquals("0.3", Utils.keepDecimalPlaces2(0.25))
        assertEquals("3", Utils.doubleTrans(3.0))
        assertEquals("3.5", Utils.doubleTrans(3.5))
        assertEquals("1.5", Utils.rvZeroAndDot("1.500"))
        assertEquals("2", Utils.rvZeroAndDot("2.0"))
        assertEquals("100", Utils.rvZeroAndDot("100"))
        assertEquals(2.5, Utils.getDouble("2.5"), 0.0)
        assertEquals(0.0, Utils.getDouble("abc"), 0.0)
        assertTrue(Utils.getRandomNum().matches(Regex("[1-9][0-9]{5}")))
        assertEquals("1.50M", NewUpdateManager.sizeFormatNum2String(1572864))
        assertEquals("1024.00KB", NewUpdateManager.sizeFormatNum2String(1048576))
    }

    @Test
    fun datesVersionsLinksAndLists() {
        val calendar = Utils.getCalendar("2022-06-21")
        assertEquals(2022, calendar.get(Calendar.YEAR))
        assertEquals(Calendar.JUNE, calendar.get(Calendar.MONTH))
        assertEquals(21, calendar.get(Calendar.DAY_OF_MONTH))
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), Utils.getCalendar(null).get(Calendar.YEAR))

        assertTrue(Utils.compareVersion("1.0.2", "1.0.3") < 0)
        assertTrue(Utils.compareVersion("1.10", "1.9") > 0)
        assertTrue(Utils.compareVersion("1.2.1", "1.2") > 0)
        assertEquals(0, Utils.compareVersion("1.0.2", "1.0.2"))

        assertEquals("1.0.2", Utils.version)

        assertEquals("www.example.com", Utils.getDomain("https://www.example.com/a/b"))
        assertEquals("127.0.0.1", Utils.getDomain("http://127.0.0.1"))
        assertEquals("", Utils.getDomain("not a link"))

        val items = arrayOf("a", "")
        assertEquals("a", Utils.getArrString(items, 0))
        assertEquals("", Utils.getArrString(items, 1))
        assertEquals("", Utils.getArrString(items, 5))
    }

    @Test
    fun copyToClipboard() {
        Utils.copyToClipboard("abc")
        val clipboard = MyApp.INSTANCE.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("abc", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast())
    }
}
