/*
 * Links a web element's card check to its screen. validateCard runs CardValidationLambda with the
 * started SDK context and this holder as the callback. The tests read the outcome from the host's
 * view model.
 */
package payment

import app.cardvalidation.CardValidationCallback
import app.cardvalidation.CardValidationLambda
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import core.SdkHelper
import viewmodel.B2BPgBaseViewModel

/**
 * Ties a card-validation request from a web element to the screen that owns the view model. The
 * result is stored under [Payload.element] with [params], or the error is posted on the view model.
 */
class ViewModelHolder(val host: Host, val payload: Payload, val params: Any?) : CardValidationCallback {

    /** The screen that owns the view model; it sets the view model once it has one. */
    class Host {
        /**
         * lateinit, so reading it before the host sets it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var b2BPgBaseViewModel: B2BPgBaseViewModel
    }

    /** The request of the web element, named by its id. */
    class Payload(val element: String)

    suspend fun validateCard(card: NewCardPaymentMode, isExternal: Boolean) {
        /**
         * SdkHelper.requestContext() throws IllegalStateException if initialize has not run.
         */
        CardValidationLambda(card, SdkHelper.requestContext(), isExternal, this)()
    }
}
