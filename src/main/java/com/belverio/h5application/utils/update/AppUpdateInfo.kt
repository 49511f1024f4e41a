/*
 * Carries one app update's link, notes, version and update level.
 */
package com.belverio.h5application.utils.update

data class AppUpdateInfo(
  val downloadUrl: String,
  val updateContent: String,
  val version: String,
  val lostVersionLevelUp: Int
) {
  /**
   * Forced only when the level equals exactly 1.
   */
  fun isForceUpdate() = lostVersionLevelUp == 1
}
