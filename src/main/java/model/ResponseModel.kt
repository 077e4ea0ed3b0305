/*
 * Wraps response JSON; absent keys and JSON-null keys both read as null.
 */
package model

import org.json.JSONObject

class ResponseModel(private val json: JSONObject) {
    /** The value under [key], or null when it is absent or null. */
    fun getString(key: String): String? = if (json.isNull(key)) null else json.getString(key)
}
