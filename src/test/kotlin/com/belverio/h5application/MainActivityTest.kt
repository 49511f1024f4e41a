package com.belverio.h5application

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.sun.net.httpserver.HttpServer
import java.io.File
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** MainActivity as Robolectric launches it, against the update server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: HttpServer
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        server = UpdateServer.start(0, folder.root.toPath())
        ApiConfig.BASE_URL_PRESIDENT = "http://127.0.0.1:${server.address.port}/"
        releases("")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun releases(text: String) = File(folder.root, "releases.txt").writeText(text)

    /** Runs the main looper, while background work goes on, until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Waits until the activity's pings and update checks have ended. */
    private fun settle() = idleUntil { activity.lifecycleScope.coroutineContext.job.children.none { it.isActive } }

    private fun checkUpdate(release: String): Dialog? {
        releases(release)
        activity.checkUpdate()
        settle()
        return ShadowDialog.getLatestDialog()
    }

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun portalFillsTheRootAndLoadsBaseUrl() {
        val webView = activity.mAgentWeb.webCreator.webView
        assertSame(activity.findViewById<LinearLayout>(R.id.llWebViewRoot), webView.parent)
        assertEquals(ApiConfig.BASE_URL, shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.settings.mediaPlaybackRequiresUserGesture)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        activity.onBackPressed()
        assertEquals("再次点击，退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstAnsweringServerBecomesPresident() {
        activity.pingPresidentUrl("https://alpha.example/|http://127.0.0.1")
        settle()
        assertEquals("http://127.0.0.1", ApiConfig.BASE_URL_PRESIDENT)
    }

    @Test
    fun updateCheckRunsOnceWhenNoServerAnswersOrTooFewAreListed() {
        releases("1001 2 1.0.3 0 app.apk Faster pages")
        for (urls in listOf("not a link|neither", "http://127.0.0.1", "")) {
            val shown = ShadowDialog.getShownDialogs().size
            activity.pingPresidentUrl(urls)
            settle()
            assertEquals(urls, shown + 1, ShadowDialog.getShownDialogs().size)
        }
    }

    @Test
    fun newerOptionalReleaseOpensTheDialog() {
        val dialog = checkUpdate("1001 2 1.0.3 0 app.apk Faster pages")!!
        assertTrue(dialog.isShowing)
        assertEquals("V1.0.3", text(dialog, R.id.tv_version_name))
        assertEquals("Faster pages", text(dialog, R.id.tv_content))
        assertTrue(dialog.findViewById<TextView>(R.id.tv_update_background).isShown)
        dialog.findViewById<TextView>(R.id.tvCancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forcedReleaseHidesCancelAndBackground() {
        val dialog = checkUpdate("1001 2 1.0.3 1 app.apk Must update")!!
        assertFalse(dialog.findViewById<TextView>(R.id.tvCancel).isShown)
        assertFalse(dialog.findViewById<TextView>(R.id.tv_update_background).isShown)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun noDialogForSameVersionMissingReleaseOrNoAnswer() {
        checkUpdate("1001 2 1.0.2 0 app.apk Same")
        checkUpdate("1001 3 1.0.3 0 app.apk Other type")
        server.stop(0)
        checkUpdate("1001 2 1.0.3 0 app.apk Unreachable")
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    private fun download(apk: ByteArray, forced: Int = 0, beforeClick: () -> Unit = {}): Dialog {
        File(folder.root, "app.apk").writeBytes(apk)
        val dialog = checkUpdate("1001 2 1.0.3 $forced app.apk Faster pages")!!
        beforeClick()
        dialog.findViewById<TextView>(R.id.tvSure).performClick()
        return dialog
    }

    @Test
    fun foreignFileOrNoAnswerEndsInFailureThatCanBeRetried() {
        for (stop in listOf(false, true)) {
            val dialog = download("not an APK".toByteArray(), forced = 1) { if (stop) server.stop(0) }
            idleUntil { text(dialog, R.id.tv_progress) == "更新失败，请检查网络状况后重试" }
            assertTrue(dialog.findViewById<TextView>(R.id.tvSure).isShown)
        }
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }

    @Test
    fun ownApkIsHandedToTheInstaller() {
        val apk = ByteArray(3000)
        val dialog = download(apk)
        val dir = MyApp.INSTANCE.getExternalFilesDir("Download")!!
        // The download's callbacks wait on the main looper, so the installer is not asked before
        // the phone knows the downloaded file.
        val file = (0 until 500).asSequence()
            .map { Thread.sleep(10); dir.listFiles()?.firstOrNull { it.length() == apk.size.toLong() } }
            .firstNotNullOf { it }
        val signers = arrayOf(Signature("0102"))
        val packageManager = shadowOf(activity.packageManager)
        packageManager.getInternalMutablePackageInfo(activity.packageName).signatures = signers
        packageManager.setPackageArchiveInfo(file.absolutePath,
            PackageInfo().apply { packageName = activity.packageName; signatures = signers })
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.data.toString().startsWith("content://com.belverio.hgylh5.fileprovider/"))
        assertEquals("正在下载100%", text(dialog, R.id.tv_progress))
        assertEquals("2.93KB/2.93KB", text(dialog, R.id.tv_current_size))
    }
}
