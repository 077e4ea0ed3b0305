/*
 * Checks a new card's details, reports the outcome as an analytics event, then hands the result to
 * the host view model. Success calls storeResult with the holder's payload element and params, and
 * failure posts the error message to errorLiveData. The failure message travels through the shared
 * CardValidator.errorMessage field, which is set or read between validation and reporting.
 * External callers get their view-model calls moved onto Dispatchers.Main, and on failure the
 * "isExternalCardValidation" context entry is cleared first.
 */
package app.cardvalidation

import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import core.EventService
import core.RequestContext
import core.SdkHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import payment.ViewModelHolder
import resource.ErrorInfo
import resource.Resource
import viewmodel.B2BPgBaseViewModel

/**
 * viewModel must also be a ViewModelHolder, because every use casts it, and any other
 * CardValidationCallback throws ClassCastException on first access.
 */
internal class CardValidationLambda(
    private val cardDetails: NewCardPaymentMode,
    private val factory: RequestContext,
    private val isExternal: Boolean,
    private val viewModel: CardValidationCallback
) {

    // Lateinit property of the host; reading it before it is set throws
    private val paymentViewModel: B2BPgBaseViewModel
        get() = (viewModel as ViewModelHolder).host.b2BPgBaseViewModel

    /**
     * Suspends only on the external path, where withContext switches to the main dispatcher.
     */
    suspend operator fun invoke() {
        Logger.log("NewCardAdditionValidation","Validating card details",null)
        // Any one empty field short-circuits, so CardValidator.validateCardDetails is never
        // reached; for example, an empty cvv yields false with the fixed message below.
        val isValid : Boolean = if (cardDetails.cardNumber.isEmpty() || cardDetails.cvv.isEmpty()
            || cardDetails.expiryMonth.isEmpty() || cardDetails.expiryYear.isEmpty()
            || cardDetails.cardHolderName.isEmpty()) {

            // This is a shared field on CardValidator, and the failure branch reads it back as the
            // reason.
            CardValidator.errorMessage = "Card details are empty. Please enter valid card details!"
            false
        } else{
            // On false, the reason reported later is whatever CardValidator.errorMessage holds
            // once this call returns.
            CardValidator.validateCardDetails(cardDetails,factory)
        }
        if(isValid){
            Logger.log("NewCardAdditionValidation","Card validation successful",null)
            val dataMap: MutableMap<String, Any> = HashMap()
            dataMap["isCardValidationSuccess"] = isValid
            // A failed event send is only logged; storing the result still runs afterwards.
            try {
                val eventService = SdkHelper.requestContext()
                    .get(EventService::class.java)
                val eventBuilder =
                    eventService.createEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
                for ((key, value) in dataMap) {
                    eventBuilder.put(key, value)
                }
                eventService.send(eventBuilder)
            } catch ( e : Exception){
                Logger.logError("EventDebug", "error in send event")
            }
            // Internal callers invoke storeResult on the current dispatcher without switching
            // threads.
            if(!isExternal){
                paymentViewModel.storeResult((viewModel as ViewModelHolder).payload.element, (viewModel as ViewModelHolder).params)
            }
            else{
                withContext(Dispatchers.Main) {
                    paymentViewModel.storeResult((viewModel as ViewModelHolder).payload.element, (viewModel as ViewModelHolder).params)
                }
            }
        } else{

            val errorMessage = CardValidator.errorMessage
            Logger.logError("NewCardAdditionValidation","Card validation failed: $errorMessage")
            try {
                val eventService = SdkHelper.requestContext()
                    .get(EventService::class.java)
                val eventBuilder =
                    eventService.createEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
                val dataMap: MutableMap<String, Any> = HashMap()
                dataMap["isCardValidationSuccess"] = isValid
                // The failure event carries the reason; the success event never does.
                dataMap["cardValidationStatusReason"] = errorMessage
                for ((key, value) in dataMap) {
                    eventBuilder.put(key, value)
                }
                eventService.send(eventBuilder)
            } catch (e1: Exception) {
                Logger.logError("EventDebug", "error in send event")
            }
            if(!isExternal){
                // LiveData.postValue may be called off the main thread, so no dispatcher switch is
                // made here.
                paymentViewModel.errorLiveData.postValue(Resource(ErrorInfo(errorMessage)))

            }
            else{

                // The entry is cleared before the error is posted, and only on the external
                // failure path.
                RequestContext.put("isExternalCardValidation", null)
                withContext(Dispatchers.Main) {
                    paymentViewModel.errorLiveData.postValue(Resource(ErrorInfo(errorMessage)))
                }
            }
        }


    }
}
