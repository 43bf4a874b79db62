package vn.braverex.coreca.libotp.Keystore;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CryptoFileTest {
  @Test
  public void encryptedValueDecryptsWithTheKeystoreKey() {
    AndroidKeyStoreProvider.install();
    CryptoFile cryptoFile = new CryptoFile(RuntimeEnvironment.getApplication());
    cryptoFile.initKeyCrypto();

    String encrypted = cryptoFile.encrytData("KEYVALUE234567==");

    assertNotEquals("KEYVALUE234567==", encrypted.trim());
    assertEquals("KEYVALUE234567==", new CryptoFile(RuntimeEnvironment.getApplication()).decrytData(encrypted));
  }
}
