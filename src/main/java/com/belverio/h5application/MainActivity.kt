/*
 * Shows the web portal in an AgentWeb view and then picks a working server for the update check.
 * onCreate starts loading BASE_URL and begins a ping round over the candidate server list. Each
 * candidate is pinged in its own coroutine, and these coroutines share a list of jobs, an atomic
 * failure counter and a first-success flag. Either the first success or the failure of every
 * candidate leads to checkUpdate. If the server reports a newer version, an update dialog is
 * shown.
 */
package com.belverio.h5application

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belverio.h5application.bean.Response
import com.belverio.h5application.utils.Utils
import com.belverio.h5application.utils.ping.PingNet
import com.belverio.h5application.utils.ping.PingNetEntity
import com.belverio.h5application.utils.update.AppUpdateInfo
import com.belverio.h5application.utils.update.NewUpdateManager
import com.belverio.h5application.utils.update.VersionBean
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class MainActivity : AppCompatActivity() {

    /**
     * Starts at 0, so the first back press always falls outside the 2-second window.
     */
    var lastClickMillis: Long = 0

    lateinit var mAgentWeb: AgentWeb

    /**
     * Holds the size of the current candidate list, which the failure counter is compared against.
     */
    var maxSizePresident = 0

    private val presidentJobs = ArrayList<Job>()
    /**
     * Both atomics are updated from every ping coroutine, so their reads and writes happen as
     * single indivisible steps.
     */
    val presidentPingFailCount = AtomicInteger(0)
    val hasFirstPresidentUrl = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val llWebViewRoot = findViewById<LinearLayout>(R.id.llWebViewRoot)

        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                llWebViewRoot,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .createAgentWeb()
            .ready()
            .go(ApiConfig.BASE_URL)
        // Lets media in the page start playing without a tap.
        mAgentWeb.webCreator.webView.settings.mediaPlaybackRequiresUserGesture = false
        // Runs after page loading has started, so the page is shown without waiting for the pings.
        checkPresidentAndUpdate()
    }

    override fun onBackPressed() {
        // Example: a press at t=5000 with lastClickMillis 0 gives a gap over 2000, so the toast is
        // shown. A second press at t=6500 gives a gap of 1500, so the app exits.
        if (System.currentTimeMillis() - lastClickMillis > 2000) {
            Toast.makeText(this@MainActivity, "再次点击，退出应用", Toast.LENGTH_SHORT).show()
            lastClickMillis = System.currentTimeMillis()
            return
        }
        super.onBackPressed()
    }

    /**
     * Pings every candidate server concurrently; the first reachable one becomes
     * BASE_URL_PRESIDENT. The update check runs once a server answers or all have failed.
     */
    fun pingPresidentUrl(urls: String) {
        Log.e("", "pingPresidentUrl: ${urls}")
        // With no candidates there is nothing to ping, and the check uses the current
        // BASE_URL_PRESIDENT.
        if (urls.isEmpty()) {
            checkUpdate()
            return
        }
        // The also block records the list size before the first iteration runs.
        for (url in urls.split("|").toMutableList().also { maxSizePresident = it.size }) {
            // With a single candidate there is no ping. The update check runs against the current
            // BASE_URL_PRESIDENT, and the loop stops.
            if (maxSizePresident < 2) {
                checkUpdate()
                break
            }
            presidentJobs.add(lifecycleScope.launch {
                val pingNetEntity =
                    PingNet.ping(PingNetEntity(Utils.getDomain(url), 1, 3, StringBuffer()))
                Log.e(
                    "testPing",
                    "ip: " + pingNetEntity.ip + "     time: " + pingNetEntity.pingTime + "     result: " + pingNetEntity.isResult
                )
                if (pingNetEntity.isResult) {
                    // getAndSet lets only the first successful coroutine set the URL and start the
                    // check. Later successes do nothing.
                    if (!hasFirstPresidentUrl.getAndSet(true)) {
                        if (url.isNotEmpty()) {
                            ApiConfig.BASE_URL_PRESIDENT = url
                        }
                        checkUpdate()
                    }
                } else {
                    // Example: with three candidates the count reaches 3 only if all of them fail,
                    // and the check then uses the unchanged default. If any candidate succeeds,
                    // the count stays below 3, so checkUpdate is not called a second time.
                    if (presidentPingFailCount.addAndGet(1) == maxSizePresident) {
                        // The reset makes a later round count from zero.
                        presidentPingFailCount.set(0)
                        checkUpdate()
                    }
                }
            })
        }
    }

    fun checkPresidentAndUpdate() {
        pingPresidentUrl(ApiConfig.BASE_URL_PRESIDENT_LIST)
    }

    fun checkUpdate() {
        lifecycleScope.launch {
            val map = mutableMapOf<String, Any>()
            map["version"] = Constants.APP_VERSION
            map["webSideType"] = Constants.COMPANY_TYPE
            map["type"] = "2"
            // Targets whichever server the ping round selected, or the default.
            RxHttp.get(ApiConfig.BASE_URL_PRESIDENT + ApiConfig.getInstance().GET_CHECK_UPDATE)
                .addAll(map)
                .addAllHeader(emptyMap<String, String>())
                .toParser<Response<AppUpdateInfo>>(object : SimpleParser<Response<AppUpdateInfo>>() {
                })
                .tryAwait()?.let {
                    // tryAwait returns null on failure, so request errors are ignored. The dialog
                    // needs both the success code and a non-null result.
                    if (it.code == Response.PRESIDENT_SUCCESS_CODE) {
                        it.result?.let { result ->
                            if (Utils.compareVersion(Constants.APP_VERSION, result.version) < 0) {
                                showUpdateDialog(result)
                            }
                        }
                    }
                }
        }
    }

    private fun showUpdateDialog(appUpdateInfo: AppUpdateInfo) {
        val versionBean = VersionBean().apply {
            version = appUpdateInfo.version
            url = appUpdateInfo.downloadUrl
            title = "下载提示"
            message = appUpdateInfo.updateContent
        }
        // The mode passed is 3 when the server flags a forced update, otherwise 2.
        NewUpdateManager(
            this@MainActivity,
            versionBean,
            if (appUpdateInfo.isForceUpdate()) 3 else 2
        ).showDownloadDialog()
    }
}
