/*
 * Runs ViewModelHolder.validateCard against the local backend under Robolectric. It checks the
 * view model, the Event log and the SDK flags. JUnit makes a new instance for each test, so host
 * and view model start empty, and each test starts the SDK for merchant-A. The card helper builds
 * a card that is expected to pass, with an expiry two years ahead. Each test changes one field to
 * reach one rule.
 */
package app.cardvalidation

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import core.RequestContext
import core.SdkHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import payment.ViewModelHolder
import support.runSuspending
import support.startBackend
import viewmodel.B2BPgBaseViewModel
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CardValidationTest {
    private val host = ViewModelHolder.Host().apply { b2BPgBaseViewModel = B2BPgBaseViewModel() }
    private val viewModel get() = host.b2BPgBaseViewModel
    /**
     * Years come from the clock, so the default expiry never lapses and thisYear - 1 is always in
     * the past.
     */
    private val thisYear = Calendar.getInstance().get(Calendar.YEAR)

    @Before
    fun startSdk() {
        startBackend()
        startSdk("merchant-A")
    }

    private fun startSdk(merchantId: String?) =
        SdkHelper.initialize(RequestContext(RuntimeEnvironment.getApplication(), PhonePeEnvironment.SANDBOX, merchantId))

    private fun card(
        number: String = "4111111111111111", cvv: String = "123", month: String = "06",
        year: String = (thisYear + 2).toString(), name: String = "Asha Rao"
    ) = NewCardPaymentMode(number, name, cvv, month, year, "user-1")

    private fun validate(card: NewCardPaymentMode, isExternal: Boolean = false) = runSuspending {
        ViewModelHolder(host, ViewModelHolder.Payload("cardForm"), "params-1").validateCard(card, isExternal)
    }

    private fun postedError() = viewModel.errorLiveData.value?.value?.message

    /**
     * Event lines read as name {params}, so a prefix match checks the name and the leading params.
     */
    private fun eventLogged(text: String) = ShadowLog.getLogsForTag("Event").any { it.msg.startsWith(text) }

    @Test
    fun validCardIsStoredUnderItsElement() {
        validate(card())

        assertEquals("params-1", viewModel.results["cardForm"])
        assertNull(postedError())
        assertTrue(eventLogged("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT {isCardValidationSuccess=true}"))
    }

    @Test
    fun invalidCardPostsItsError() {
        validate(card(number = "4111111111111112"))
        assertEquals("Invalid Card Number. Please enter a valid card number.", postedError())

        // Clears the logs so the next check sees only events from the empty-CVV run.
        ShadowLog.clear()
        validate(card(cvv = ""))
        assertEquals("Card details are empty. Please enter valid card details!", postedError())
        // An empty CVV is expected to be rejected before the validation API is called.
        assertFalse(eventLogged("CARD_VALIDATION_API_CALLED"))
        assertTrue(viewModel.results.isEmpty())
    }

    @Test
    fun serviceFailureTextBecomesTheError() {
        // No merchant id means no X-Merchant-Id header. The backend answers 401, and its body is
        // expected to be the posted error.
        startSdk(null)
        validate(card())

        assertEquals("Unauthorized: no merchant id in the request", postedError())
        assertTrue(eventLogged("CARD_VALIDATION_API_FAILURE"))
    }

    @Test
    fun externalModeClearsTheFlagAndReports() {
        // Set first so the test can see external mode remove it even when the card fails.
        RequestContext.put("isExternalCardValidation", true)
        validate(card(number = "4111111111111112"), isExternal = true)
        assertEquals("Invalid Card Number. Please enter a valid card number.", postedError())
        assertFalse(RequestContext.flags.containsKey("isExternalCardValidation"))

        validate(card(), isExternal = true)
        assertEquals("params-1", viewModel.results["cardForm"])
    }

    @Test
    fun cvvExpiryAndHolderNameRules() {
        // Calls CardValidator directly and gives null when the card passes, otherwise its
        // errorMessage.
        fun failure(card: NewCardPaymentMode): String? =
            if (runSuspending { CardValidator.validateCardDetails(card, SdkHelper.requestContext()) }) null
            else CardValidator.errorMessage

        val expiry = "Invalid Expiry Date. Please enter a valid expiry date."
        assertEquals("Invalid CVV. Please enter a valid CVV.", failure(card(cvv = "1234")))
        // The four-digit CVV that fails with the default 16-digit number is expected to pass with
        // this 15-digit one.
        assertNull(failure(card(number = "378282246310005", cvv = "1234")))
        // December of last year is in the past whatever the current date is.
        assertEquals(expiry, failure(card(month = "12", year = (thisYear - 1).toString())))
        assertEquals(expiry, failure(card(month = "13")))
        assertEquals("Invalid Card Holder Name. Please enter a valid card holder name.", failure(card(name = "Asha 42")))
    }
}
