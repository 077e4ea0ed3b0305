/*
 * Turns raw response text into a model through the model's public constructor that takes a
 * JSONObject, such as ResponseModel's. A JSON parse error is logged with the merchant id and gives
 * null.
 */
package model

import core.RequestContext
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

object ResponseParser {
    /** An instance of [type], made from the JSON object in [raw]; null for null or unparsable text. */
    fun <T> parse(raw: String?, requestContext: RequestContext, type: Class<T>): T? {
        if (raw == null) return null
        return try {
            type.getConstructor(JSONObject::class.java).newInstance(JSONObject(raw))
        } catch (e: JSONException) {
            Logger.error("ResponseParser", "Unparsable response for merchant ${requestContext.merchantId}: ${e.message}")
            null
        }
    }
}
