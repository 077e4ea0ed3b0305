/*
 * RSA-encrypts a string under a public key given as Base64 X.509 bytes and returns the result as
 * one line of Base64 text. Each call parses the key and builds a new Cipher, so calls share no
 * state.
 */
package app.crypto

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object CardEncryptor {
    /** Encrypts [text] with the server's RSA public key (Base64 X.509 in [key]); Base64 result. */
    fun encrypt(text: String, key: String): String {
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
