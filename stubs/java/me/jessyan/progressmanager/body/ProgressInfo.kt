// Stand-in for ProgressManager's ProgressInfo (me.jessyan.progressmanager.body), which no registry
// here serves: one snapshot of a download's progress.
package me.jessyan.progressmanager.body

class ProgressInfo(
    val id: Long,
    val currentbytes: Long,
    val contentLength: Long,
    /** Bytes per second since the download started. */
    val speed: Long,
    val isFinish: Boolean
) {
    val percent: Int
        get() = if (contentLength <= 0) 0 else (currentbytes * 100 / contentLength).toInt()

    override fun toString() =
        "ProgressInfo{id=$id, currentbytes=$currentbytes, contentLength=$contentLength, speed=$speed, finish=$isFinish}"
}
