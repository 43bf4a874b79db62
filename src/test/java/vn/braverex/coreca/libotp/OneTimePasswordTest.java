/*
 * Plain JUnit checks of Base32 encoding and the time-based code generator, run without
 * Robolectric.
 */
package vn.braverex.coreca.libotp;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import vn.braverex.coreca.libotp.Util.Base32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class OneTimePasswordTest {
  @Test
  public void base32ReadsBackWhatItWritesAndRefusesOtherCharacters() throws Exception {
    // Four bytes take seven Base32 characters, padded with one "=" to a block of eight.
    assertEquals("MZXW6YQ=", Base32.encode("foob".getBytes(StandardCharsets.US_ASCII)));
    byte[] digest = new byte[32];
    for (int i = 0; i < digest.length; i++) {
      // Multiplying by 37 wraps through the byte range, so the 32 bytes cover many different
      // values.
      digest[i] = (byte) (i * 37);
    }
    assertArrayEquals(digest, Base32.decode(Base32.encode(digest)));
    // Decoding also accepts lowercase input with the padding removed.
    assertArrayEquals(digest, Base32.decode(Base32.encode(digest).replace("=", "").toLowerCase()));
    // '1' is not in the Base32 alphabet, so decoding throws.
    assertThrows(Base32.DecodingException.class, () -> Base32.decode("MZXW6YQ1"));
  }

  @Test
  public void codeIsTheRfc6238CodeOfTheBase32Secret() {
    String secret = Base32.encode("12345678901234567890".getBytes(StandardCharsets.US_ASCII));

    // With 30-second steps, 59 s gives counter 1 and 1111111109 s gives counter 37037036. The
    // second code keeps its leading zero as six digits.
    assertEquals("287082", TimeBasedOneTimePasswordUtil.generateNumberString(secret, 59_000L, 30));
    assertEquals("081804", TimeBasedOneTimePasswordUtil.generateNumberString(secret, 1_111_111_109_000L, 30));
  }
}
