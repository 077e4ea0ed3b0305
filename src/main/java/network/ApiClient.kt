/*
 * Makes one blocking HttpURLConnection call on the IO dispatcher and reduces it to an ApiResponse.
 * The request's headers are copied onto the connection, and a non-null body turns the GET into a
 * POST. A 2xx code reads the input stream and any other code reads the error stream. An
 * IOException never escapes: it is logged and returned as a failed response whose data is the
 * exception text.
 */
package network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** Whether the call answered 2xx, and the body text. */
class ApiResponse(val success: Boolean, val data: String?)

object ApiClient {
    /** When set, replaces the scheme and host of every URL, e.g. http://127.0.0.1:8089. */
    const val BASE_URL_PROPERTY = "sdk.baseUrl"

    /** Calls [url] with the request's headers: GET when [body] is null, otherwise POST. */
    suspend fun request(code: Int, request: Request, url: String, body: String?): ApiResponse =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(rebase(url)).openConnection() as HttpURLConnection
                try {
                    request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    if (body != null) {
                        connection.requestMethod = "POST"
                        connection.doOutput = true
                        connection.outputStream.use { it.write(body.toByteArray()) }
                    }
                    val success = connection.responseCode in 200..299
                    val stream = if (success) connection.inputStream else connection.errorStream
                    // errorStream can be null, which leaves data null on a failed response.
                    ApiResponse(success, stream?.bufferedReader()?.use { it.readText() })
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                Logger.error("ApiClient", "Request $code to $url failed: $e")
                ApiResponse(false, e.toString())
            }
        }

    private fun rebase(url: String): String {
        val base = System.getProperty(BASE_URL_PROPERTY) ?: return url
        val uri = URI(url)
        return base.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
