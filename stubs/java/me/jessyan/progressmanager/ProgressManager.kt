// Stand-in for ProgressManager (me.jessyan.progressmanager), which no registry here serves: only the
// members that NewUpdateManager calls, written from those calls. It counts the bytes of each response
// body whose request URL has listeners as the body is read, and reports them on the main thread.
package me.jessyan.progressmanager

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import me.jessyan.progressmanager.body.ProgressInfo
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

class ProgressManager private constructor() {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressListener>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val nextId = AtomicLong()

    /** Gives the builder back, set up to report the progress of the bodies that have listeners. */
    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor { chain ->
        val response = chain.proceed(chain.request())
        val found = listeners[chain.request().url.toString()]
        val body = response.body
        if (found == null || body == null) response
        else response.newBuilder().body(countingBody(body, found)).build()
    }

    fun addResponseListener(url: String, listener: ProgressListener) {
        listeners.getOrPut(url) { CopyOnWriteArrayList() }.add(listener)
    }

    fun notifyOnErorr(url: String, e: Exception) {
        val id = nextId.get()
        listeners[url]?.forEach { listener -> mainHandler.post { listener.onError(id, e) } }
    }

    private fun countingBody(body: ResponseBody, found: List<ProgressListener>): ResponseBody {
        val info = ProgressInfo(nextId.incrementAndGet(), body.contentLength())
        val start = SystemClock.elapsedRealtime()
        val source = object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (info.isFinish) {
                    return read
                }
                if (read == -1L) {
                    info.isFinish = true
                } else {
                    info.currentbytes += read
                }
                info.speed = info.currentbytes * 1000 / maxOf(SystemClock.elapsedRealtime() - start, 1L)
                found.forEach { listener -> mainHandler.post { listener.onProgress(info) } }
                return read
            }
        }
        return source.buffer().asResponseBody(body.contentType(), info.contentLength)
    }

    companion object {
        private val INSTANCE = ProgressManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
