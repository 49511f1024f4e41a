package com.belverio.h5application.utils.update

class VersionBean {
  var version: String = ""
  var url: String = ""
  var title: String = ""
  var message: String = ""
}
