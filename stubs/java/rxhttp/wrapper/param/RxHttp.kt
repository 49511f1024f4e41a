// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp), which no registry here serves: only the members
// that MainActivity calls, written from those calls. It builds a GET request for OkHttp.
package rxhttp.wrapper.param

import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class RxHttp private constructor(private val url: String) {
    private val query = LinkedHashMap<String, Any>()
    private val headers = LinkedHashMap<String, String>()

    /** Adds each entry as a query parameter. */
    fun addAll(map: Map<String, Any>) = apply { query.putAll(map) }

    fun addAllHeader(map: Map<String, String>) = apply { headers.putAll(map) }

    fun newCall(): Call {
        val httpUrl = url.toHttpUrl().newBuilder()
        query.forEach { (name, value) -> httpUrl.addQueryParameter(name, value.toString()) }
        val request = Request.Builder().url(httpUrl.build())
        headers.forEach { (name, value) -> request.addHeader(name, value) }
        return client.newCall(request.build())
    }

    companion object {
        private val client = OkHttpClient()

        @JvmStatic
        fun get(url: String) = RxHttp(url)
    }
}
