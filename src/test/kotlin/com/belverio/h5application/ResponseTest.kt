package com.belverio.h5application

import com.belverio.h5application.bean.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ResponseTest {
    @Test
    fun replyStateFollowsTheCode() {
        val type = object : TypeToken<Response<String>>() {}.type
        val reply: Response<String> = Gson().fromJson("""{"code":1,"data":"x","msg":"ok"}""", type)
        assertTrue(reply.isSuccess())
        assertEquals("x", reply.result)
        reply.setSuccess(false)
        assertFalse(reply.isSuccess())
        assertFalse(Gson().fromJson<Response<String>>("""{"code":0}""", type).isSuccess())
    }

    @Test
    fun configIsSharedUntilRenewed() {
        val config = ApiConfig.getInstance()
        assertSame(config, ApiConfig.getInstance())
        ApiConfig.reInstance()
        assertNotSame(config, ApiConfig.getInstance())
    }
}
