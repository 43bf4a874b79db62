/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode with PKCS5 padding, and returns the
 * plaintext read as UTF-8. Any cipher failure becomes an unchecked IllegalArgumentException.
 */
package vn.braverex.coreca.libotp.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts Base64 data that was AES/CBC/PKCS5Padding-encrypted under a token's key.
 */
public class AESCryptData {
    public static String decrypt(byte[] key, byte[] iv, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws a
            // GeneralSecurityException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Data can't be decrypted with this key", e);
        }
    }
}
