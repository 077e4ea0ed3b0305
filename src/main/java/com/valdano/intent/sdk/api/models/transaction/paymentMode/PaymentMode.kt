/*
 * Base payment mode whose JSON carries the enum name of its kind under type, e.g. CARD.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

open class PaymentMode(val type: B2bPgPaymentModeType) {
  /** The payment mode fields; subclasses add their own. */
  open fun getJsonRepresentation(): JSONObject = JSONObject().put("type", type.name)
}
