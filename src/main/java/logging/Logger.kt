/*
 * Wraps android.util.Log under the caller's tag: log and debug write debug-level entries, error
 * and logError write error-level ones.
 */
package logging

import android.util.Log

object Logger {
    fun debug(tag: String, message: String, throwable: Throwable?) {
        Log.d(tag, message, throwable)
    }

    fun log(tag: String, message: String, throwable: Throwable?) = debug(tag, message, throwable)

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun logError(tag: String, message: String) = error(tag, message)
}
