/*
 * Sends the app's API calls through one shared OkHttpClient and turns each answer into a Result
 * for an HttpCallback. The public calls only build the request; send and get catch bad URLs,
 * execute adds the saved login and enqueues, and handle classifies the answer on OkHttp's thread.
 * Every outcome ends in deliver, which posts to the main thread. The data type comes from the
 * callback's own HttpCallback<T> by reflection, and an auth error on a call that sent a token
 * clears the saved login. Downloads take their own path, streaming into a file with progress.
 */
package com.yz.net

import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.yz.base.Constant
import com.yz.base.ContextHolder
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.Result
import com.yz.net.callback.DownloadCallback
import com.yz.net.callback.HttpCallback
import com.yz.net.config.OkHttpInterceptor
import com.yz.net.config.Urls
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client. Every call carries the saved login as `Authorization: <token_type><token>`,
 * reads the `{code, message, data}` answer and calls back on the main thread: onSuccess for the
 * success code, onError (code kept) for any other code, an HTTP error or a network failure.
 * A null callback is allowed; the call is then only sent.
 */
class HttpRequest private constructor() {

    /**
     * One client for every call; read and write timeouts are Constant.TIMEOUT seconds.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(Constant.TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(Constant.TIMEOUT, TimeUnit.SECONDS)
        .addInterceptor(OkHttpInterceptor(Charsets.UTF_8))
        .build()

    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * GET with the params as query string.
     */
    operator fun get(url: String, params: Map<out String?, String?>?, callback: HttpCallback<*>?) {
        // A malformed URL throws here and is reported as code -1 through onError instead of
        // reaching the caller.
        val request = try {
            val builder = url.toHttpUrl().newBuilder()
            // Entries with a null key are skipped; a null value adds the name alone.
            params?.forEach { (key, value) -> key?.let { builder.addQueryParameter(it, value) } }
            Request.Builder().url(builder.build()).get()
        } catch (e: IllegalArgumentException) {
            fail(callback, -1, e.toString())
            return
        }
        execute(request, callback, true)
    }

    /**
     * POST with the JSON object as body.
     */
    fun postJson(url: String, json: JSONObject, callback: HttpCallback<*>?) {
        send(url, json.toString().toRequestBody(JSON), callback, true)
    }

    /**
     * POST with the params form-encoded.
     */
    fun postMap(url: String, params: Map<out String?, String?>?, callback: HttpCallback<*>?) {
        send(url, form(params), callback, true)
    }

    /**
     * The OAuth2 token call: a form POST without the saved login; the token JSON becomes `data`.
     */
    fun postAuth(url: String, params: Map<String, String>, callback: HttpCallback<*>?) {
        // Without the login, sentToken is false too, so an auth error here never logs out.
        send(url, form(params), callback, false)
    }

    /**
     * Uploads one file; `data` is the path the server stored it under.
     */
    fun upload(file: File, callback: HttpCallback<*>?) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody(OCTET))
            .build()
        send(Urls.UPLOAD_SINGLE, body, callback, true)
    }

    /**
     * Uploads several files in one call; `data` lists their stored paths.
     */
    fun uploadMany(files: List<File>, callback: HttpCallback<*>?) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        files.forEach { builder.addFormDataPart("files", it.name, it.asRequestBody(OCTET)) }
        send(Urls.UPLOAD_MANY, builder.build(), callback, true)
    }

    /**
     * Downloads a file (a full URL or a server file reference) into the app's download folder.
     * Without a callback the saved path, or the failure, is shown as a toast.
     */
    fun download(url: String?, activity: AppCompatActivity?, callback: DownloadCallback?) {
        // The activity serves only to find the download folder; without one the application
        // context does.
        val context = activity ?: ContextHolder.applicationContext
        val request = try {
            // Text starting with "http" (https as well) is used as is, anything else is appended
            // to Urls.DOWNLOAD_FILE_URL; a null url throws and ends as a failed download.
            val fullUrl = if (url!!.startsWith("http")) url else Urls.DOWNLOAD_FILE_URL + url
            Request.Builder().url(fullUrl).get()
        } catch (e: Exception) {
            downloadFailed(callback, e)
            return
        }
        addAuth(request)
        // The app's external Downloads folder, or its internal files folder when external storage
        // is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        okHttpClient.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                downloadFailed(callback, e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        // A non-2xx status becomes an IOException and so a failed download.
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${it.message}")
                        val httpUrl = it.request.url
                        // The name comes from the final URL after redirects:
                        // "?fileUrl=/a/b/report.pdf" gives "report.pdf"; without fileUrl the
                        // path's last segment is used, or "download" when that is empty.
                        val name = (httpUrl.queryParameter("fileUrl") ?: httpUrl.encodedPath)
                            .substringAfterLast('/').ifEmpty { "download" }
                        val file = File(dir.apply { mkdirs() }, name)
                        // contentLength is -1 when the server sends no length; progress then stays
                        // 0.
                        val total = it.body!!.contentLength()
                        var done = 0L
                        var shown = -1
                        it.body!!.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    // 5,000 of 20,000 bytes gives 25; only a change of whole
                                    // percent is posted, so at most 101 updates reach the
                                    // callback.
                                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                    if (progress != shown) {
                                        shown = progress
                                        callback?.let { cb -> mainHandler.post { cb.onDownloading(progress) } }
                                    }
                                }
                            }
                        }
                        mainHandler.post {
                            callback?.onDownloadSuccess(file) ?: ToastUtil.showToast("下载完成：${file.absolutePath}")
                        }
                    }
                } catch (e: Exception) {
                    downloadFailed(callback, e)
                }
            }
        })
    }

    private fun downloadFailed(callback: DownloadCallback?, e: Exception) {
        KLog.eLog(e)
        mainHandler.post { callback?.onDownloadFailed(e) ?: ToastUtil.showToast("下载失败") }
    }

    private fun form(params: Map<out String?, String?>?) = FormBody.Builder().apply {
        // Pairs with a null key or value are left out of the body.
        params?.forEach { (key, value) -> if (key != null && value != null) add(key, value) }
    }.build()

    private fun send(url: String, body: okhttp3.RequestBody, callback: HttpCallback<*>?, auth: Boolean) {
        val request = try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL, reported as
            // code -1.
            Request.Builder().url(url).post(body)
        } catch (e: IllegalArgumentException) {
            fail(callback, -1, e.toString())
            return
        }
        execute(request, callback, auth)
    }

    private fun addAuth(builder: Request.Builder) {
        val token = SpUtil.getToken()
        if (!token.isNullOrEmpty()) {
            val tokenType = SpUtil.getUser().getString("token_type", "") ?: ""
            // Type and token are joined with no separator, so any space must be part of the stored
            // token_type; with no token no header is sent.
            builder.header(Constant.AUTHORIZATION, tokenType + token)
        }
    }

    private fun execute(builder: Request.Builder, callback: HttpCallback<*>?, auth: Boolean) {
        if (auth) addAuth(builder)
        // Taken at send time: true only when a login header could go out, which later decides
        // whether an auth error clears the login.
        val sentToken = auth && SpUtil.isLogin()
        okHttpClient.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                KLog.eLog(e)
                fail(callback, -1, e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // The whole body is read into a string and closed; a read error counts as a
                    // network failure, code -1.
                    response.use { it.body?.string() }
                } catch (e: IOException) {
                    fail(callback, -1, e.message ?: e.toString())
                    return
                }
                // Handled whatever the HTTP status; handle itself tells success from failure.
                handle(response.code, response.message, body, callback, sentToken)
            }
        })
    }

    /**
     * Turns an answer into a Result and calls back. With a `code` field the code decides success;
     * a Spring Security / OAuth2 error (`error_description`) is a failure; any other JSON object or
     * value is the data itself (the token JSON) when the HTTP status is 2xx.
     */
    private fun handle(httpCode: Int, httpMessage: String, body: String?, callback: HttpCallback<*>?, sentToken: Boolean) {
        // The T the callback expects, taken before parsing so data is converted straight into it.
        val type = dataType(callback)
        val json: JsonElement? = try {
            JsonParser.parseString(body ?: "")
        } catch (e: Exception) {
            // Text that is not JSON gives null and is judged by the HTTP status below.
            null
        }
        try {
            if (json is JsonObject && json.has(Constant.KEY_CODE)) {
                // A code that is not a number throws and ends in the catch below, reported with
                // the HTTP status.
                val code = json.get(Constant.KEY_CODE).asInt
                val message = json.get(Constant.KEY_MESSAGE)?.takeIf { !it.isJsonNull }?.asString ?: ""
                // A success whose data cannot be converted throws and becomes an error; for other
                // codes unconvertible data becomes null so the code and message still arrive.
                val data = if (code == SUCCESS_CODE) convert(json.get(Constant.KEY_DATA), type) else
                    runCatching { convert(json.get(Constant.KEY_DATA), type) }.getOrNull()
                // An optional "rows" array is kept as a list of maps; any other shape is ignored.
                val rows = json.get("rows")?.takeIf { it.isJsonArray }?.let {
                    gson.fromJson<List<Map<String, Any?>>>(it, object : TypeToken<List<Map<String, Any?>>>() {}.type)
                }
                deliver(callback, code == SUCCESS_CODE, Result(code, message, data, rows))
            } else if (json is JsonObject && (json.has(Constant.KEY_ERROR_DESCRIPTION) || httpCode !in 200..299)) {
                var message = json.get(Constant.KEY_ERROR_DESCRIPTION)?.takeIf { !it.isJsonNull }?.asString
                    ?: json.get("error")?.takeIf { !it.isJsonNull }?.asString ?: httpMessage
                if (message == Constant.FULL_AUTHENTICATION) {
                    // The server no longer accepts the saved login: it is dropped, so the screens'
                    // isLogin checks lead to the login screen.
                    if (sentToken) SpUtil.logout()
                    // The message is replaced even when no token was sent; only the logout depends
                    // on sentToken.
                    message = NOT_LOGGED_IN
                }
                fail(callback, httpCode, message)
            } else if (httpCode in 200..299) {
                // Text that was not JSON is wrapped as a string so a String callback still gets
                // the raw body; the Result code is the HTTP status.
                val element = json ?: com.google.gson.JsonPrimitive(body ?: "")
                deliver(callback, true, Result(httpCode, "", convert(element, type)))
            } else {
                // Non-object text with an error status: the body is the message, or the reason
                // phrase when it is blank.
                fail(callback, httpCode, body?.takeIf { it.isNotBlank() } ?: httpMessage)
            }
        } catch (e: Exception) {
            KLog.eLog(e)
            fail(callback, httpCode, e.toString())
        }
    }

    private fun convert(element: JsonElement?, type: Type): Any? {
        if (element == null || element.isJsonNull) return null
        return when (type) {
            // A JSON string gives its text without quotes; objects and arrays give their JSON
            // text, e.g. {"a":1}.
            String::class.java -> if (element.isJsonPrimitive) element.asString else element.toString()
            JSONObject::class.java -> JSONObject(element.toString())
            else -> gson.fromJson(element, type)
        }
    }

    /**
     * The T of the callback's HttpCallback<T> supertype; Any when it is not given.
     */
    private fun dataType(callback: Any?): Type {
        // Walks up the superclasses, so an anonymous subclass of HttpCallback<Foo> yields Foo;
        // interfaces are not searched.
        var cls: Class<*>? = callback?.javaClass
        while (cls != null) {
            val sup = cls.genericSuperclass
            if (sup is ParameterizedType && sup.rawType == HttpCallback::class.java) {
                var type = sup.actualTypeArguments[0]
                // A wildcard such as ? extends Foo is read as Foo.
                if (type is WildcardType) type = type.upperBounds[0]
                // A type variable, as in a generic subclass passing its own T on, gives Any, so
                // Gson builds maps, lists, strings and doubles.
                return if (type is Class<*> || type is ParameterizedType) type else Any::class.java
            }
            cls = cls.superclass
        }
        return Any::class.java
    }

    private fun fail(callback: HttpCallback<*>?, code: Int, message: String) {
        // Every failure goes through deliver, so it too reaches the main thread.
        deliver(callback, false, Result(code, message, null))
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver(callback: HttpCallback<*>?, success: Boolean, result: Result<Any?>) {
        if (callback == null) return
        mainHandler.post {
            // The unchecked cast holds because data was converted to the type dataType read from
            // this same callback.
            val cb = callback as HttpCallback<Any?>
            if (success) cb.onSuccess(result) else cb.onError(result)
        }
    }

    companion object {
        /**
         * The `code` of a successful answer.
         */
        const val SUCCESS_CODE = 200
        private const val NOT_LOGGED_IN = "请先登录"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val OCTET = "application/octet-stream".toMediaType()

        @JvmField
        val request = HttpRequest()

        @JvmStatic
        fun getRequest(): HttpRequest = request
    }
}
