/*
 * Wraps a Continuation so callback code can resume the suspended caller exactly once.
 */
package core

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes a suspended caller with the raw response. */
class ResumeCallback(private val continuation: Continuation<String?>) {
    fun resume(response: String?) {
        continuation.resume(response)
    }
}
