package com.belverio.h5application.utils.ping

class PingNetEntity(
  val ip: String,
  val pingCount: Int,
  val pingWtime: Int,
  val resultBuffer: StringBuffer
) {
  var pingTime: String? = null
  var isResult = false
}
