/*
 * Base of request callbacks: success must be handled, failure has a logging default.
 */
package com.yz.net.callback

import com.yz.base.util.KLog
import com.yz.net.bean.Result

/**
 * Receives the result of an HttpRequest call on the main thread. HttpRequest reads T from the
 * type argument a subclass gives, and parses `data` into it.
 */
abstract class HttpCallback<T> {

    abstract fun onSuccess(result: Result<T>)

    /**
     * Failures and answers whose code is not the success code; the code is kept in the result.
     */
    open fun onError(result: Result<T>) {
        // The default only logs code and message, so a subclass that has to show the failure to
        // the user must override this.
        KLog.eLog("HttpCallback", "${result.code} ${result.message}")
    }
}
