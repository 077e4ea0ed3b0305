/*
 * Checks both forms of NewCardPaymentMode's request JSON. With a blank key, the card fields go out
 * as plain text. With a key id and a Base64 public key, the number and CVV go out encrypted. The
 * test makes a new 2048-bit RSA key pair and decrypts the fields with the private key, using the
 * same transformation as CardEncryptor. It also checks that the plain fields are absent.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class NewCardPaymentModeTest {
    private fun card(keyId: Long? = null, key: String? = null) =
        NewCardPaymentMode("4111111111111111", "Asha Rao", "123", "06", "2030", "user-1", keyId, key)

    @Test
    fun requestJsonIsPlainOrEncrypted() {
        // A key of a single space is expected to count as no key.
        val plain = card(key = " ").getJsonRepresentation()
        assertEquals("CARD", plain.getString("type"))
        assertEquals("3DS", plain.getString("authMode"))
        assertEquals("user-1", plain.getString("merchantUserId"))
        val plainDetails = plain.getJSONObject("cardDetails")
        assertEquals("4111111111111111", plainDetails.getString("cardNumber"))
        assertEquals("123", plainDetails.getString("cvv"))
        assertEquals("Asha Rao", plainDetails.getString("cardHolderName"))
        assertEquals("2030", plainDetails.getJSONObject("expiry").getString("year"))

        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val details = card(7L, publicKey).getJsonRepresentation().getJSONObject("cardDetails")
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        // Each encrypted field is Base64 text; decoding it and then RSA-decrypting it must give
        // back the original string.
        fun decrypt(field: String) = String(cipher.doFinal(Base64.decode(details.getString(field), Base64.DEFAULT)))

        assertEquals("4111111111111111", decrypt("encryptedCardNumber"))
        assertEquals("123", decrypt("encryptedCvv"))
        assertEquals(7L, details.getLong("encryptionKeyId"))
        assertFalse(details.has("cardNumber") || details.has("cvv"))
    }
}
