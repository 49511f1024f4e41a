package com.belverio.h5application.utils.ping

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PingNet {

  /**
   * Log tag for ping messages.
   */
  private val TAG = "PingNet"

  /**
   * Runs the system ping off the main thread with the entity's count (-c) and deadline in seconds
   * (-w), appends its output to resultBuffer, takes pingTime from the reply's "time=" value and the
   * result from ping's exit status. An empty host fails without running anything.
   */
  suspend fun ping(entity: PingNetEntity): PingNetEntity = withContext(Dispatchers.IO) {
    if (entity.ip.isEmpty()) {
      return@withContext entity
    }
    try {
      val process = ProcessBuilder(
        "ping", "-c", entity.pingCount.toString(), "-w", entity.pingWtime.toString(), entity.ip
      ).redirectErrorStream(true).start()
      process.inputStream.bufferedReader().forEachLine { line ->
        entity.resultBuffer.append(line).append("\n")
        if (line.contains("time=")) {
          entity.pingTime = line.substringAfter("time=").trim()
        }
      }
      entity.isResult = process.waitFor() == 0
    } catch (e: Exception) {
      Log.e(TAG, "ping " + entity.ip, e)
    }
    entity
  }
}
