/*
 * Adapts the xUtils CommonCallback to two hooks: results go to onResponse, and an exception thrown
 * there or a request error goes to onFail as text.
 */
package com.vellalin.recycle.net

import org.xutils.common.Callback

abstract class BaseCallback<T> : Callback.CommonCallback<T> {
    abstract fun onResponse(bean: T)

    abstract fun onFail(msg: String)

    override fun onSuccess(response: T) {
        try {
            onResponse(response)
        } catch (e: Exception) {
            onFail(e.toString())
        }
    }

    override fun onError(ex: Throwable, isOnCallback: Boolean) {
        // A null exception message reaches onFail as an empty string.
        onFail(ex.message ?: "")
    }

    override fun onCancelled(cex: Callback.CancelledException) {
    }

    override fun onFinished() {
    }
}
