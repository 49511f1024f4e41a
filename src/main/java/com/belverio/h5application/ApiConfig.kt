/*
 * Keeps the server addresses and endpoint paths the app calls. The base URLs live in the companion
 * as mutable fields, and MainActivity overwrites BASE_URL_PRESIDENT after its ping round. Endpoint
 * paths are instance fields reached through a lazily created singleton.
 */
package com.belverio.h5application

class ApiConfig {
    companion object {
        private lateinit var INSTANCE: ApiConfig
        var BASE_URL = "https://www.portal.example/"
        const val BASE_URL_PRESIDENT_LIST =
            "https://alpha.example/|https://beta.example/|https://gamma.example/"
        /**
         * Defaults to the first entry of the pipe-separated list, so requests have a target even
         * before any ping has finished.
         */
        var BASE_URL_PRESIDENT = BASE_URL_PRESIDENT_LIST.split("|")[0]
        const val HOST = ""
        /**
         * Double-checked locking: the outer check skips the lock once INSTANCE exists, and the
         * inner check stops two threads that both passed the outer check from each creating an
         * instance.
         */
        fun getInstance(): ApiConfig {
            if (!::INSTANCE.isInitialized) {
                synchronized(ApiConfig::class) {
                    if (!::INSTANCE.isInitialized) {
                        INSTANCE = ApiConfig()
                    }
                }
            }
            return INSTANCE
        }

        fun reInstance() {
            INSTANCE = ApiConfig()
        }
    }
    //版本检查
    val GET_CHECK_UPDATE = "admin/versionUpgrade/getUsingVersion"
    val GET_BASE_URLS = "admin/appVersionUrlUpgrade/getUrlByType"
    /**
     * The caller appends the safe code directly after the trailing "=".
     */
    val GET_BASE_URLS_BY_SAFE_CODE = "admin/bossNavigation/getListBySafeCode?safeCode="
    // 日志上传
    val LOG_UPLOAD = "http://203.0.113.10:9088/file/upload"

}
