// Stand-in for RxHttp's coroutine calls (package rxhttp), which no registry here serves: toParser and
// tryAwait as MainActivity calls them. The request runs off the main thread.
package rxhttp

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class Await<T>(private val request: RxHttp, private val parser: SimpleParser<T>) {
    suspend fun await(): T = withContext(Dispatchers.IO) {
        request.newCall().execute().use { parser.onParse(it) }
    }
}

fun <T> RxHttp.toParser(parser: SimpleParser<T>) = Await(this, parser)

/** The parsed value, or null on any failure: no answer, an HTTP error, a body that does not parse. */
suspend fun <T> Await<T>.tryAwait(): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    null
}
