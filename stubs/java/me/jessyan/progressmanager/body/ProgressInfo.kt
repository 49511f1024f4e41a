// Stand-in for ProgressManager's ProgressInfo (me.jessyan.progressmanager.body), which no registry
// here serves: the progress of one download. Each download reports one instance, updated as it goes.
package me.jessyan.progressmanager.body

class ProgressInfo(val id: Long, val contentLength: Long) {
    @Volatile
    var currentbytes = 0L
        internal set

    /** Bytes per second since the download started. */
    @Volatile
    var speed = 0L
        internal set

    @Volatile
    var isFinish = false
        internal set

    val percent: Int
        get() = if (contentLength <= 0) 0 else (currentbytes * 100 / contentLength).toInt()

    override fun toString() =
        "ProgressInfo{id=$id, currentbytes=$currentbytes, contentLength=$contentLength, speed=$speed, finish=$isFinish}"
}
