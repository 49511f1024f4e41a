package com.belverio.webrobot.utils.ping

object PingUtils {

  /**
   * Log tag for ping messages.
   */
  private val TAG = "PingNet"

}
