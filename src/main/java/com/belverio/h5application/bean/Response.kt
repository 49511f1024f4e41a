package com.belverio.h5application.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson fills code from the "code" field; 1 means success, and any other value (the default 2
 * included) reads as failure.
 */
open class Response<T> {

    @SerializedName("code")
    var code = 2

    @SerializedName("data")
    var result: T? = null

    @SerializedName("msg")
    var errorMsg: String? = null

    fun setSuccess(isSuccess : Boolean){
        this.code = if (isSuccess) 1 else 2
    }

    open fun isSuccess(): Boolean {
        return this.code == 1
    }

    companion object {
        const val PRESIDENT_SUCCESS_CODE = 0
    }
}
