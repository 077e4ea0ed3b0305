/*
 * Kinds of payment mode; each name becomes the JSON type field.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

enum class B2bPgPaymentModeType {
  CARD
}
