/*
 * Adapter that folds onSuccess and onError into one onCompleted call.
 */
package com.yz.net.callback

import com.yz.net.bean.Result
import org.json.JSONObject

/**
 * Gets the answer's `data` as a JSONObject, with one callback for success and failure.
 */
abstract class JSONCallback : HttpCallback<JSONObject>() {

    abstract fun onCompleted(isSuccess: Boolean, jsonObject: JSONObject?, e: Exception?)

    override fun onSuccess(result: Result<JSONObject>) {
        onCompleted(true, result.data, null)
    }

    override fun onError(result: Result<JSONObject>) {
        // Only the message is passed on, wrapped in a new Exception; the result's code is dropped
        // and jsonObject is null.
        onCompleted(false, null, Exception(result.message))
    }
}
