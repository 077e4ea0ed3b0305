/*
 * Supplies a mapping id tied to the id returned by the server and builds API URLs from the SDK
 * environment. getMappingId checks initialisation, then calls getMappingIdFromServer, which turns
 * the callback-based SdkHelper.execute into a suspension and reads "mappingId" from the parsed
 * response. Mapping ids persist in LocalStorage under a key derived from that server id.
 * buildApiUrl maps the SDK environment to an ApiEnvironment and picks the base path.
 */
package app.crypto

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import config.ApiEnvironment
import core.RequestContext
import core.ResumeCallback
import core.SdkHelper
import model.ResponseModel
import model.ResponseParser
import request.ResultCallback
import storage.LocalStorage
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.suspendCoroutine

object MappingIdHelper {

    /**
     * Returns RequestContext.NOT_INITIALIZED when the SDK was not started with objectFactory, null when the
     * server gives no id, and a blank server id unchanged. Otherwise it returns the stored or
     * newly created mapping id for that server id.
     */
    suspend fun getMappingId(objectFactory: RequestContext): Any? {
        if (!SdkHelper.isInitialized(objectFactory)) {
            return RequestContext.NOT_INITIALIZED
        }
        // A null server id skips the block, so the caller receives null.
        return getMappingIdFromServer(objectFactory)?.let { sid ->
            if (sid.isBlank()) {
                sid
            } else {
                // Reuse the mapping id stored for this id, otherwise generate and store a new one
                val localStorage = objectFactory.get(LocalStorage::class.java)
                val key = "mappingId"+sid
                if (localStorage.preferences().contains(key)) {
                    localStorage.preferences().getString(key, "")
                } else {
                    // Removing hyphens leaves 32 hex characters; after uppercasing, the "SIMP"
                    // prefix makes the id 36 characters long.
                    var newMappingId = UUID.randomUUID().toString().replace("-", "")
                    newMappingId = "SIMP${newMappingId.uppercase(Locale.getDefault())}"
                    // Saving under the same key means later calls with this server id return this
                    // id instead of a new one.
                    localStorage.save(key, newMappingId)
                    newMappingId
                }
            }
        }
    }

    suspend fun getMappingIdFromServer(objectFactory: RequestContext): String? {
        // The caller stays suspended until ResumeCallback resumes the continuation with the
        // response.
        val response = suspendCoroutine { continuation ->
            val callback = ResultCallback(objectFactory)
            val resumeCallback = ResumeCallback(continuation)
            SdkHelper.execute(objectFactory, callback, resumeCallback)
        }
        // A null parse result makes the whole method return null.
        val model = ResponseParser.parse(response, objectFactory, ResponseModel::class.java)

        return model?.getString("mappingId")
    }

    @JvmStatic
    fun buildApiUrl(
        objectFactory: RequestContext,
        apiPath: String,
        endpoint: String
    ): String {
        val sdkEnvironment: PhonePeEnvironment = SdkHelper.environmentOf(objectFactory)

        // As a when expression over the enum with no else branch, adding an environment value
        // forces this mapping to be updated before it compiles.
        val environment: ApiEnvironment = when(sdkEnvironment){
            PhonePeEnvironment.RELEASE -> {
                ApiEnvironment.API_PRODUCTION
            }
            PhonePeEnvironment.SANDBOX -> {
                ApiEnvironment.SIMULATOR_UAT
            }
            PhonePeEnvironment.STAGE -> {
                ApiEnvironment.API_STAGE
            }
            PhonePeEnvironment.STAGE_SIMULATOR -> {
                ApiEnvironment.SIMULATOR_STAGE
            }
        }

        // SANDBOX and STAGE_SIMULATOR ignore apiPath and use a fixed sandbox path, while RELEASE
        // and STAGE append apiPath; for example, STAGE with "/v1" and "/pay" gives API_STAGE's
        // base URL plus "/v1/pay".
        val baseUrl = when (sdkEnvironment) {
            PhonePeEnvironment.RELEASE -> {
                environment.baseUrl + apiPath
            }
            PhonePeEnvironment.SANDBOX, PhonePeEnvironment.STAGE_SIMULATOR -> {
                environment.baseUrl + "/apis/pg-sandbox"
            }
            PhonePeEnvironment.STAGE -> {
                environment.baseUrl + apiPath
            }
        }
        // No separator is inserted, so endpoint must supply its own leading slash.
        return baseUrl + endpoint
    }
}
