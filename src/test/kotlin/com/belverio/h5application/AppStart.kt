package com.belverio.h5application

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: Robolectric is the app's host. Run it with
 * `mvn -B test -Dtest=AppStart -Dpresident=http://127.0.0.1:8090/`; president points
 * ApiConfig.BASE_URL_PRESIDENT at the update server stand-in. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        System.getProperty("president")?.let { ApiConfig.BASE_URL_PRESIDENT = it }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowDialog.getLatestDialog()?.isShowing == true) break
            Thread.sleep(100)
        }
        println("web view: " + activity.mAgentWeb.webCreator.webView.url)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog?.isShowing == true) {
            println("update dialog:")
            printTexts(dialog.window!!.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
