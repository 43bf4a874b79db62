/*
 * Tests the BellaLia token module through the launched React context against the token service
 * stub. The steps are: register a user, confirm with the activation code the stub issued, then log
 * in to receive one-time passwords. Each test checks the events the module sends to JS, read from
 * the JS log, and the token the stub holds. Each test uses its own user id, so lookups in the
 * shared stub find only that test's token.
 */
package com.BellaLia;

import com.caldatra.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import servers.TokenServiceStub;

import static com.caldatra.AppHarness.TOKEN_SERVICE;
import static com.caldatra.AppHarness.idle;
import static com.caldatra.AppHarness.jsCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BellaLiaModuleTest {
  /**
   * This is the JS log line of an otp_events emit, with the event name filled in.
   */
  private static final String OTP_EVENT = "RCTNativeAppEventEmitter.emit[otp_events, {event=%s}]";
  private BellaLiaModule bellaLia;

  @Before
  public void setUp() {
    bellaLia = AppHarness.reactContext().getNativeModule(BellaLiaModule.class);
  }

  /**
   * idle runs the queued main-thread work of the registration. Then every token in the stub is
   * scanned for this user, and the test fails if none is found.
   */
  private TokenServiceStub.Token register(String userId) {
    bellaLia.registerEToken(userId, "pw");
    idle();
    for (TokenServiceStub.Token token : TOKEN_SERVICE.tokens.values()) {
      if (token.userId.equals(userId)) {
        return token;
      }
    }
    throw new AssertionError("no token registered for " + userId);
  }

  @Test
  public void registerETokenTellsJsWhetherTheServiceTookIt() {
    register("bl-register");
    assertTrue(jsCalls().contains(String.format(OTP_EVENT, "registerOtpSuccess")));

    // An empty password is refused and reported to JS as registerOtpFail.
    bellaLia.registerEToken("bl-register", "");
    assertTrue(jsCalls().contains(String.format(OTP_EVENT, "registerOtpFail")));
  }

  @Test
  public void activationCodeSavesTheTokenUnderThePin() {
    TokenServiceStub.Token token = register("bl-verify");

    bellaLia.verifyOTP2RegisterService(token.activationCode);

    assertTrue(jsCalls().contains(String.format(OTP_EVENT, "verifyOtpSuccess")));
    assertTrue(token.tokenData.contains("\"tokenId\":\"" + token.tokenId + "\""));
    // The saved token lives in a database named after the user id.
    assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("bl-verify.db").isFile());
  }

  @Test
  public void wrongActivationCodeMakesNoToken() {
    TokenServiceStub.Token token = register("bl-wrong");

    // Picks a six-digit code that always differs from the issued one.
    bellaLia.verifyOTP2RegisterService("000000".equals(token.activationCode) ? "111111" : "000000");

    assertFalse(jsCalls().contains(String.format(OTP_EVENT, "verifyOtpSuccess")));
    assertTrue(jsCalls().contains(String.format(OTP_EVENT, "verifyOtpFail")));
    // The stub never received key material, and no per-user database file was created.
    assertNull(token.keyValue);
    assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("bl-wrong.db").exists());
  }

  @Test
  public void loginWithTheRegistrationPinSendsTheTokensCurrentCode() {
    TokenServiceStub.Token token = register("bl-login");
    bellaLia.verifyOTP2RegisterService(token.activationCode);
    idle();

    // A password other than the registration one is answered with otpFail.
    bellaLia.loginEToken("bl-login", "12345678");
    assertTrue(jsCalls().contains(String.format(OTP_EVENT, "otpFail")));
    idle();

    // The code is computed before and after the login because a time step may end in between; a
    // match with either one passes.
    String before = TokenServiceStub.code(token, System.currentTimeMillis());
    bellaLia.loginEToken("bl-login", "pw");
    String after = TokenServiceStub.code(token, System.currentTimeMillis());
    String otp = lastOtp();
    assertTrue(otp + " is not the current code", otp.equals(before) || otp.equals(after));
    idle();

    bellaLia.getOTP();
    // getOTP sends a second otp event, so exactly two otp events are in the JS log.
    assertEquals(2, jsCalls().stream().filter(call -> call.contains("event=otp,")).count());
  }

  @Test
  public void unknownUserGetsOtpFail() {
    bellaLia.loginEToken("bl-nobody", "any");

    assertTrue(jsCalls().contains(String.format(OTP_EVENT, "otpFail")));
  }

  private static String lastOtp() {
    // Only the latest JS call is examined, and it must carry a six-digit otp.
    Matcher otp = Pattern.compile("event=otp, otp=(\\d{6})").matcher(jsCalls().get(jsCalls().size() - 1));
    if (!otp.find()) {
      fail("no otp event: " + jsCalls());
    }
    return otp.group(1);
  }
}
