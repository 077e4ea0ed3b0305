/*
 * Checks MappingIdHelper against the local backend: the format of getMappingId's result, its
 * reuse, its storage and its difference per merchant, and buildApiUrl for each environment.
 * startedMappingId initializes the SDK with the context first, because a context that was never
 * started is expected to get NOT_INITIALIZED.
 */
package app.crypto

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.RequestContext
import core.SdkHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.LocalStorage
import support.runSuspending
import support.startBackend

@RunWith(RobolectricTestRunner::class)
class MappingIdHelperTest {
    private fun context(merchantId: String?, environment: PhonePeEnvironment = PhonePeEnvironment.SANDBOX) =
        RequestContext(RuntimeEnvironment.getApplication(), environment, merchantId)

    private fun startedMappingId(context: RequestContext): Any? {
        SdkHelper.initialize(context)
        return runSuspending { MappingIdHelper.getMappingId(context) }
    }

    @Test
    fun mappingIdIsMadeOncePerServerIdAndStored() {
        startBackend()
        val merchantA = context("merchant-A")
        val first = startedMappingId(merchantA) as String

        // Expected form: SIMP then 32 uppercase hex digits. The id itself is the failure message.
        assertTrue(first, first.matches(Regex("SIMP[0-9A-F]{32}")))
        assertEquals(first, startedMappingId(merchantA))
        // Read through the context's own LocalStorage; the id is expected among the saved values.
        assertTrue(merchantA.get(LocalStorage::class.java).preferences().all.values.contains(first))
        // The backend keeps a separate server id for each merchant id, so a second merchant is
        // expected to get a different mapping id.
        assertNotEquals(first, startedMappingId(context("merchant-B")))

        val neverStarted = context("merchant-A")
        assertEquals(RequestContext.NOT_INITIALIZED, runSuspending { MappingIdHelper.getMappingId(neverStarted) })
        // Without a merchant id the backend answers 401, and the result is expected to be null.
        assertNull(startedMappingId(context(null)))
    }

    @Test
    fun apiUrlFollowsTheEnvironment() {
        fun url(environment: PhonePeEnvironment) = MappingIdHelper.buildApiUrl(context("m", environment), "/apis/pg", "/v1/x")

        assertEquals("https://api.sdk.example/apis/pg/v1/x", url(PhonePeEnvironment.RELEASE))
        assertEquals("https://stage.sdk.example/apis/pg/v1/x", url(PhonePeEnvironment.STAGE))
        // The sandbox environments add -sandbox to the prefix, while RELEASE and STAGE keep it as
        // given.
        assertEquals("https://sandbox.sdk.example/apis/pg-sandbox/v1/x", url(PhonePeEnvironment.SANDBOX))
        assertEquals("https://stage-sandbox.sdk.example/apis/pg-sandbox/v1/x", url(PhonePeEnvironment.STAGE_SIMULATOR))
    }
}
