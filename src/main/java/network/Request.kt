/*
 * Builds the headers for every API call: an Accept header for JSON always, plus the merchant id
 * header only when the context has one.
 */
package network

import core.RequestContext

/** The headers of an API request. */
class Request(val headers: Map<String, String>)

object RequestFactory {
    const val MERCHANT_ID_HEADER = "X-Merchant-Id"

    fun create(requestContext: RequestContext): Request {
        val headers = mutableMapOf("Accept" to "application/json")
        requestContext.merchantId?.let { headers[MERCHANT_ID_HEADER] = it }
        return Request(headers)
    }
}
