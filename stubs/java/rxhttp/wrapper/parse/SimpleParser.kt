// Stand-in for RxHttp's SimpleParser (rxhttp.wrapper.parse), which no registry here serves. It is
// subclassed anonymously, takes T from that subclass and reads a successful body as T with Gson.
package rxhttp.wrapper.parse

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response

abstract class SimpleParser<T> {
    private val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    fun onParse(response: Response): T {
        if (!response.isSuccessful) {
            throw IOException("HTTP " + response.code)
        }
        return Gson().fromJson<T>(response.body!!.charStream(), type) ?: throw IOException("empty body")
    }
}
