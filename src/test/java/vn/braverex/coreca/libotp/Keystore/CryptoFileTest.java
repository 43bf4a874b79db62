/*
 * Tests CryptoFile on the in-memory AndroidKeyStore provider. The first test encrypts, then
 * decrypts with a fresh CryptoFile, which shows the key is found again rather than kept in the
 * instance. The second forces SDK 22, where no RSA pair can be made. There, initKeyCrypto writes
 * no SecretKey file and encrytData returns an empty string.
 */
package vn.braverex.coreca.libotp.Keystore;

import android.content.Context;
import android.os.Build;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CryptoFileTest {
  @Test
  public void encryptedValueDecryptsWithTheKeystoreKey() {
    // install adds the provider only if none of that name is registered, so repeated calls across
    // tests are harmless.
    AndroidKeyStoreProvider.install();
    CryptoFile cryptoFile = new CryptoFile(RuntimeEnvironment.getApplication());
    cryptoFile.initKeyCrypto();

    String encrypted = cryptoFile.encrytData("KEYVALUE234567==");

    assertNotEquals("KEYVALUE234567==", encrypted.trim());
    assertEquals("KEYVALUE234567==", new CryptoFile(RuntimeEnvironment.getApplication()).decrytData(encrypted));
  }

  @Test
  public void belowApi23AKeyThatCannotBeWrappedLeavesNoKeyFileAndEncryptsNothing() {
    AndroidKeyStoreProvider.install();
    Context context = RuntimeEnvironment.getApplication();
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is a static final field; it is forced through reflection and restored in finally so
    // later tests see the real level.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
    try {
      // No RSA pair can be made in this keystore, so the AES key is not wrapped.
      CryptoFile cryptoFile = new CryptoFile(context);
      cryptoFile.initKeyCrypto();

      assertFalse(new File(context.getFilesDir(), "SecretKey").exists());
      assertEquals("", cryptoFile.encrytData("KEYVALUE234567=="));
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }
}
