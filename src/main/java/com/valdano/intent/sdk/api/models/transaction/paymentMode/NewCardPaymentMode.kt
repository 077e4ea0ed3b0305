/*
 * Builds the JSON request for paying with a newly entered card, adding a 3DS auth mode, a nested
 * card details object and the merchant user id to the base payment mode JSON. A non-blank
 * encryption key makes the card number and CVV go out encrypted under other field names.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import app.crypto.CardEncryptor
import org.json.JSONObject

class NewCardPaymentMode(
    val cardNumber: String,
    val cardHolderName: String,
    val cvv: String,
    val expiryMonth: String,
    val expiryYear: String,
    val merchantUserId: String,
    private val encryptionKeyId: Long? = null,
    private val encryptionKey: String? = null
) : PaymentMode(B2bPgPaymentModeType.CARD) {

  override fun getJsonRepresentation(): JSONObject {
    val requestJson = super.getJsonRepresentation()
    requestJson.put("authMode", "3DS")
    val cardDetails = JSONObject().apply {
      // A null or blank key gives the plain cardNumber field, so only one of the two names is
      // written.
      val cardNumberData = if (!encryptionKey.isNullOrBlank()) {
        "encryptedCardNumber" to CardEncryptor.encrypt(cardNumber, encryptionKey)
      } else {
        "cardNumber" to cardNumber
      }
     
      put(cardNumberData.first, cardNumberData.second)
      val cvvData = if (!encryptionKey.isNullOrBlank()) {
        "encryptedCvv" to CardEncryptor.encrypt(cvv, encryptionKey)
      } else {
        "cvv" to cvv
      }
      put(cvvData.first, cvvData.second)
      // The key id is written whenever it is set, even when no key was given and the values stay
      // plain.
      if (encryptionKeyId != null) {
        put("encryptionKeyId", encryptionKeyId)
      }
      
      put("cardHolderName", cardHolderName)
      put("expiry", JSONObject().apply {
        put("month", expiryMonth)
        put("year", expiryYear)
      })
    }
    
    requestJson.put("cardDetails", cardDetails)
    requestJson.put("merchantUserId", merchantUserId)
    
    return requestJson
  }
}
