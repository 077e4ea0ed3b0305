/*
 * Keeps the process-wide RequestContext that initialize sets, and runs the mapping-id request.
 * requestContext() and getServices() throw until initialize has run. isInitialized compares by
 * identity, so another context with the same fields counts as not started. execute launches on the
 * IO dispatcher and builds the URL through MappingIdHelper. It then sends a GET with the
 * RequestFactory headers and passes ResultCallback's body, or null, to resumeCallback.
 */
package core

import app.crypto.MappingIdHelper
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ApiClient
import network.RequestFactory
import request.ResultCallback

object SdkHelper {
    private const val MAPPING_ID_REQUEST = 15

    /**
     * Volatile, so a context set on the app's thread is seen by the IO threads that execute uses.
     */
    @Volatile
    private var requestContext: RequestContext? = null

    /** Starts the SDK with the RequestContext the app made. */
    fun initialize(requestContext: RequestContext) {
        this.requestContext = requestContext
    }

    fun requestContext(): RequestContext =
        requestContext ?: throw IllegalStateException("SDK not initialized")

    fun getServices(): RequestContext = requestContext()

    /** Whether the SDK was started with [requestContext]. */
    fun isInitialized(requestContext: RequestContext): Boolean = this.requestContext === requestContext

    fun environmentOf(requestContext: RequestContext): PhonePeEnvironment = requestContext.environment

    /**
     * Sends the mapping-id request off the caller's thread, hands the response to [callback] and
     * resumes [resumeCallback] with what it returns.
     */
    fun execute(requestContext: RequestContext, callback: ResultCallback, resumeCallback: ResumeCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val url = MappingIdHelper.buildApiUrl(requestContext, "/apis/pg", "/v1/mapping-id")
            val response = ApiClient.request(MAPPING_ID_REQUEST, RequestFactory.create(requestContext), url, null)
            resumeCallback.resume(callback.onResponse(response))
        }
    }
}
