package com.yz.net

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {
    private val client = OkHttpClient()

    @Before
    fun setUp() {
        StandIn.reset()
    }

    private fun call(url: String, body: okhttp3.RequestBody? = null, token: String? = null): Pair<Int, JSONObject> {
        val b = Request.Builder().url(url)
        if (body != null) b.post(body)
        if (token != null) b.header("Authorization", "bearer $token")
        return client.newCall(b.build()).execute().use { it.code to JSONObject(it.body!!.string()) }
    }

    @Test
    fun passwordLoginThenAuthorisedCallSucceedsAndUnauthorisedIsRefused() {
        val form = FormBody.Builder().add("scope", "read").add("grant_type", "password")
            .add("username", "13800000001").add("password", "123456").build()
        val (status, token) = call("https://service.campus.example/haip-auth-server/oauth/token", form)
        assertEquals(200, status)
        assertEquals("bearer", token.getString("token_type"))

        val detail = call("https://api.example/haip-auth-server/oapi/user-detail", token = token.getString("access_token")).second
        assertEquals(200, detail.getInt("code"))
        assertEquals("zhangsan", detail.getJSONObject("data").getString("username"))

        val (refused, error) = call("https://api.example/haip-biz/user-student/is-bind", "{}".toRequestBody("application/json".toMediaType()))
        assertEquals(401, refused)
        assertEquals("Full authentication is required to access this resource", error.getString("error_description"))
    }
}
