// Stand-in for Anko commons (org.jetbrains.anko): startActivity<T>(extras) and doAsync {}.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

/** Runs [task] on a background thread; a failure is logged, not rethrown. */
fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = backgroundExecutor.submit(Callable {
    // The task's receiver is the caller itself, not Anko's AnkoAsyncContext, so uiThread {} and an
    // exceptionHandler argument are not available.
    try {
        task()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
})

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).apply { params.forEach { (key, value) -> putAnyExtra(key, value) } })

@PublishedApi
internal fun Intent.putAnyExtra(key: String, value: Any?) {
    when (value) {
        null -> putExtra(key, null as Serializable?)
        is Int -> putExtra(key, value)
        is Long -> putExtra(key, value)
        is Boolean -> putExtra(key, value)
        is Double -> putExtra(key, value)
        is Float -> putExtra(key, value)
        is String -> putExtra(key, value)
        is Parcelable -> putExtra(key, value)
        is Serializable -> putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
    }
}
