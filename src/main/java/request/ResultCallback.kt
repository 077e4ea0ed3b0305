/*
 * Unwraps an ApiResponse for SdkHelper.execute: success gives the body, while failure logs the
 * merchant id and the body or exception text, then gives null.
 */
package request

import core.RequestContext
import logging.Logger
import network.ApiResponse

/** Turns a response into its body on success, or null on failure. */
class ResultCallback(private val requestContext: RequestContext) {
    fun onResponse(response: ApiResponse): String? {
        if (response.success) return response.data
        Logger.error("ResultCallback", "Request failed for merchant ${requestContext.merchantId}: ${response.data}")
        return null
    }
}
