/*
 * Plays the host app under Robolectric and prints outcomes rather than asserting them. It starts
 * the SDK for merchant-1 in sandbox and validates one card for element cardForm. It then prints a
 * mapping id and the card's request JSON. Requests go to the environment's URL unless the
 * sdk.baseUrl property points them elsewhere.
 */
package example

import app.crypto.MappingIdHelper
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import core.RequestContext
import core.SdkHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import payment.ViewModelHolder
import support.runSuspending
import viewmodel.B2BPgBaseViewModel

/** The host app's part, under Robolectric; needs the stand-in server (see README). */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val requestContext = RequestContext(RuntimeEnvironment.getApplication(), PhonePeEnvironment.SANDBOX, "merchant-1")
        // Must run before validateCard, which reads the context through
        // SdkHelper.requestContext().
        SdkHelper.initialize(requestContext)

        val card = NewCardPaymentMode("4111111111111111", "Asha Rao", "123", "12", "2030", "user-1")
        val host = ViewModelHolder.Host().apply { b2BPgBaseViewModel = B2BPgBaseViewModel() }
        runSuspending { ViewModelHolder(host, ViewModelHolder.Payload("cardForm"), "card-ok").validateCard(card, false) }
        println("Stored validation results: ${host.b2BPgBaseViewModel.results}")
        // Null after a valid card, as the tests expect.
        println("Validation error: ${host.b2BPgBaseViewModel.errorLiveData.value?.value?.message}")

        println("Mapping id: ${runSuspending { MappingIdHelper.getMappingId(requestContext) }}")
        println("Card request JSON: ${card.getJsonRepresentation().toString(2)}")
    }
}
