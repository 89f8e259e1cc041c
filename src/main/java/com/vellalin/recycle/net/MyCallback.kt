/*
 * Adapts the xUtils CommonCallback for BaseBean responses: code 0 passes the bean to onResponse,
 * any other code sends its msg to onFail, and request errors send the exception text.
 */
package com.vellalin.recycle.net

import com.vellalin.recycle.bean.BaseBean
import org.xutils.common.Callback

abstract class MyCallback<T> : Callback.CommonCallback<T> {
    abstract fun onResponse(bean: T)

    abstract fun onFail(msg: String)

    override fun onSuccess(bean: T) {
        val baseBean = bean as BaseBean
        if (baseBean.code == 0) {
            onResponse(bean)
        } else {
            onFail(baseBean.msg)
        }
    }

    override fun onError(ex: Throwable, isOnCallback: Boolean) {
        onFail(ex.toString())
    }

    override fun onCancelled(cex: Callback.CancelledException) {

    }

    override fun onFinished() {

    }
}
