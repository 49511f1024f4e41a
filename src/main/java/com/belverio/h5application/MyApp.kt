package com.belverio.h5application

import android.app.Application
import android.content.MutableContextWrapper
import android.webkit.WebView

/**
 * Stores the application in INSTANCE for global access and creates a WebView at startup.
 */
class MyApp : Application() {
    companion object {
        lateinit var  INSTANCE: MyApp
    }

    private lateinit var mWebView: WebView
    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // MutableContextWrapper lets the WebView's base context be replaced later through
        // setBaseContext.
        mWebView = WebView(MutableContextWrapper(this))
    }
}
