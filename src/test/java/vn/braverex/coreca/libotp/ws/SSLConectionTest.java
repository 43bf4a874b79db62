/*
 * Robolectric tests of SSLConection. allowSSL replaces the process-wide default hostname verifier,
 * so the test restores the previous one afterwards. cutElementFromSubjectDN reads one key's value
 * from a certificate subject string.
 */
package vn.braverex.coreca.libotp.ws;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SSLConectionTest {
  @Test
  public void allowSSLTrustsNoHostButTheCertificateDomain() {
    // The default verifier is global to HttpsURLConnection; it is saved here so other tests are
    // not affected.
    HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
    try {
      SSLConection.allowSSL();

      HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
      // Without a session there is no certificate domain to match, so even a plausible host is
      // refused, and so is a null host.
      assertFalse(verifier.verify("service.tokenca.example", null));
      assertFalse(verifier.verify(null, null));
    } finally {
      HttpsURLConnection.setDefaultHostnameVerifier(previous);
    }
  }

  @Test
  public void cutElementFromSubjectDNGivesTheKeysValue() {
    String subject = "CN=servicebeta.tokenca.example, O=Bkav, C=VN";

    assertEquals("servicebeta.tokenca.example", SSLConection.cutElementFromSubjectDN(subject, "CN"));
    assertEquals("Bkav", SSLConection.cutElementFromSubjectDN(subject, "O"));
    // A key absent from the subject gives null rather than an empty string.
    assertNull(SSLConection.cutElementFromSubjectDN(subject, "OU"));
  }
}
