/*
 * Validates a new card's number, CVV, expiry date and holder name against rules fetched from a
 * remote card-config endpoint. validateCardDetails calls fetchCardValidationConfig, sends
 * analytics events for the call's outcome, and parses the "networks" array and the
 * "cardHolderName" object from the response. It then passes them to validateCardFields, which runs
 * its checks in a fixed order and stops at the first one that fails. The outcome travels through
 * the shared errorMessage field, which validateCardDetails reads to produce its Boolean result.
 */
package app.cardvalidation

import core.EventService
import core.RequestContext
import core.SdkHelper
import logging.Logger
import network.ApiClient
import network.ApiResponse
import network.Request
import network.RequestFactory
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

object CardValidator {

/**
 * Written by validateCardFields, the parse-error handler and the API-failure branch; callers read
 * it after a false result to get the reason shown for that failure.
 */
internal var errorMessage: String = ""
    suspend fun validateCardDetails(
        newCardPaymentMode: NewCardPaymentMode,
        requestProperties: RequestContext,
    ): Boolean {
        // The config is fetched on every validation, so each call makes one network request before
        // any field is checked.
        val response = fetchCardValidationConfig(requestProperties)

        if (response.success) { // Check if API call was successful
            Logger.debug("NewCardAdditionValidation", "Card validation data fetched successfully", null)
            try {
                // Event sending is wrapped in its own try so an analytics failure is only logged
                // and never changes the validation result.
                val eventService = SdkHelper.getServices().get(EventService::class.java)
                val event = eventService.createEvent("CARD_VALIDATION_API_SUCCESS")
                eventService.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }

            try {
                // getJSONArray and getJSONObject throw when a key is missing, and so does toInt on
                // an absent length field inside validateCardFields; the catch below turns any such
                // exception into a false result with its message stored.
                val jsonResult = JSONObject(response.data)
                val networks = jsonResult.getJSONArray("networks") // Get the "networks" array
                val cardHolderName = jsonResult.getJSONObject("cardHolderName") // Get the "cardHolderName" object

                validateCardFields(networks, newCardPaymentMode, cardHolderName)
                // This is true only when validateCardFields leaves errorMessage empty, that is,
                // when the card-number match cleared it and no later check set it.
                return errorMessage.isEmpty()

            } catch (e: Exception) {
                Logger.error("NewCardAdditionValidation", "Error parsing card validation data: ${e.message}")
                errorMessage = e.message ?: "Error parsing card validation data"
                return false
            }
        } else {
            // API call resulted in an error
            val eventMap = mapOf<String, Any?>("errorMessage" to response.data.toString())
            try {
                val eventService = SdkHelper.getServices().get(EventService::class.java)
                val event = eventService.createEvent("CARD_VALIDATION_API_FAILURE")

                for ((key, value) in eventMap) {
                    event.addParam(key, value)
                }
                eventService.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            Logger.error("NewCardAdditionValidation", "Card validation data fetched successfully but with error: ${response.data}")
            // The raw error body from the failed call becomes the user-facing message.
            errorMessage = response.data.toString() // Use the error message from the response
            return false
        }
    }
    suspend fun fetchCardValidationConfig(requestProps: RequestContext): ApiResponse {
        Logger.debug("NewCardAdditionValidation", "Fetching card validation data from API", null)
        try {
            val eventService = SdkHelper.getServices().get(EventService::class.java)
            val event = eventService.createEvent("CARD_VALIDATION_API_CALLED")
            eventService.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        val request: Request = RequestFactory.create(requestProps)
        val url = "https://sdk.example/web-sdk/v1/cards/config"

        return ApiClient.request(14, request, url, null)
    }
    /**
     * Accepts the current month as still valid: in March 2025, 03/2025 passes and 02/2025 fails.
     */
    private fun isExpiryDateValid(expiryMonth: String, expiryYear: String): Boolean {
        Logger.debug("NewCardAdditionValidation", "Checking if expiry date is in the future", null)
        try {
            val month = expiryMonth.toIntOrNull()
            val year = expiryYear.toIntOrNull()

            if (month == null || year == null || month !in 1..12) {
                return false
            }

            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            val currentMonth = calendar.get(Calendar.MONTH) + 1 // Calendar.MONTH is 0-indexed

            if (year > currentYear || (year == currentYear && month >= currentMonth)) {
                return true
            }
            return false
        } catch (e: Exception) {
            return false // Invalid input format
        }
    }

    /**
     * Checks run in this order: number, CVV, expiry, holder name. Each failure sets errorMessage
     * and returns, so only the first problem is reported.
     */
    private fun validateCardFields(networks: JSONArray, newCardPaymentMode: NewCardPaymentMode, cardHolderName: JSONObject) {
        // Index of the first card network that matches the card number
        var indexOfCardNetworkMatched : Int? = null

        // Loop through the networks array to find a valid card network
        for (i in 0 until  networks.length()) {
            val network = networks.getJSONObject(i)
            val cardNumber = newCardPaymentMode.cardNumber
            Logger.debug("NewCardAdditionValidation", "Validating Card Number", null)
            // optString gives an empty string when the key is absent, and the toInt call below
            // then throws, which is caught in validateCardDetails.
            val cardNumberLength = network.optString("cardNumberLength")
            val cardNumberVerification = network.optString("verification")
            // containsMatchIn succeeds on a match anywhere in the number, so the pattern must
            // carry its own anchors to constrain the whole string.
            val regex = Regex(cardNumberVerification)

            // Check card number length and verification
            if (cardNumber.length == cardNumberLength.toInt() && regex.containsMatchIn(cardNumber)) {
                // Perform Luhn check
                Logger.debug("NewCardAdditionValidation", "Validating Card Number using Luhn Algorithm", null)
                // Luhn check, working from the rightmost digit and doubling every second digit.
                // For example, "18" gives 8 plus 1 doubled to 2, a sum of 10, so it passes.
                var sum = 0
                var shouldDouble = false
                for (j in cardNumber.length - 1 downTo 0) {
                    var digit = cardNumber[j] - '0'
                    if (shouldDouble) {
                        digit *= 2
                    }
                    // This adds the digits of a doubled value, so 7 doubled to 14 contributes 1 +
                    // 4 = 5.
                    sum += digit / 10 + digit % 10
                    shouldDouble = !shouldDouble
                }
                if (sum % 10 == 0) {
                    // Clearing here also wipes any message left by an earlier validation, so each
                    // run starts from a fresh result once a network matches.
                    errorMessage = ""
                    // The first matching network in config order wins, and its cvvLength is used
                    // for the CVV check.
                    indexOfCardNetworkMatched = i
                    break
                }
            }
        }

        // If no valid card network is found, set an error
        if (indexOfCardNetworkMatched == null) {
            errorMessage = "Invalid Card Number. Please enter a valid card number."
            return
        }

        // Validate CVV
        val network = networks.getJSONObject(indexOfCardNetworkMatched)
        val cvv = newCardPaymentMode.cvv
        val cvvLength = network.optString("cvvLength")
        Logger.debug("NewCardAdditionValidation", "Validating CVV", null)

        // The CVV must be three or four digits and must also equal the matched network's
        // configured length.
        if (!cvv.matches(Regex("^[0-9]{3,4}$")) || cvv.length != cvvLength.toInt()) {
            // Set error if CVV is invalid
            errorMessage = "Invalid CVV. Please enter a valid CVV."
            return
        }

        // Validate Expiry Date
        val expiryMonth = newCardPaymentMode.expiryMonth
        val expiryYear = newCardPaymentMode.expiryYear
        Logger.debug("NewCardAdditionValidation", "Validating Card Expiry Date", null)

        // The month must be 01 to 12 and the year 2011 to 2099 in four digits. Only then does
        // isExpiryDateValid reject dates already past.
        if (expiryMonth.isEmpty() || expiryYear.isEmpty() || expiryMonth.length != 2 ||
            !expiryMonth.matches(Regex("^(0[1-9]|1[0-2])$")) ||
            expiryYear.length != 4 ||
            !expiryYear.matches(Regex("^20((1[1-9])|([2-9][0-9]))$"))|| !isExpiryDateValid(expiryMonth, expiryYear)
        ) {
            // Set error if expiry date is invalid
            errorMessage =  "Invalid Expiry Date. Please enter a valid expiry date."
            return
        }

        // Validate Card Holder Name
        val cardHolderNameString = newCardPaymentMode.cardHolderName
        val verification = cardHolderName.optString("verification")
        // matches requires the whole name to fit the configured pattern, unlike the partial match
        // used for card numbers.
        if (!cardHolderNameString.matches(Regex(verification))) {
            // Set error if card holder name format is invalid
            errorMessage = "Invalid Card Holder Name. Please enter a valid card holder name."
        }
    }
}
