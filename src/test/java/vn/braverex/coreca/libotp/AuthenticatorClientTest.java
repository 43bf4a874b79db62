/*
 * Tests AuthenticatorClient against TokenServiceStub, which listens at TOKEN_SERVICE_URL and
 * records its tokens in TOKEN_SERVICE. The activate helper walks the sequence every other step
 * needs: register the token with the service, confirm it with the activation code the stub issued,
 * then protect it locally with PIN. Service calls return 0 on success and -1 on failure. The local
 * PIN calls return 1 on success, -2 for a wrong PIN, and -3 when there is no usable token or it is
 * locked. Client state lives in statics such as Utils.sessionID, Utils.userIdDefault and
 * Webservices.errocode, which some tests set first.
 */
package vn.braverex.coreca.libotp;

import android.content.Context;
import android.util.Base64;

import com.caldatra.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import servers.TokenServiceStub;
import vn.braverex.coreca.libotp.Util.Base32;

import static com.caldatra.AppHarness.TOKEN_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorClientTest {
  private static final String PIN = "12345678";
  private static final String SERVICE = "Vala";
  private final Context context = RuntimeEnvironment.getApplication();
  private final AuthenticatorClient client = new AuthenticatorClient();
  private final String url = AppHarness.TOKEN_SERVICE_URL;

  /** Registers, activates and saves a token under PIN, as BellaLia does. */
  private TokenServiceStub.Token activate(String userId) {
    assertEquals(0, client.registerEtoken(url, userId, "pw", SERVICE));
    // The stub's token map is keyed by token id, so the test finds the new token by its user id.
    TokenServiceStub.Token token = TOKEN_SERVICE.tokens.values().stream()
            .filter(t -> t.userId.equals(userId)).findFirst().get();
    // The activation code comes straight from the stub's record, standing in for the code a user
    // would receive.
    assertEquals(0, client.VerifyOTP2RegisterService(token.activationCode));
    assertEquals(1, client.RegisterPinToken(context, PIN, false));
    return token;
  }

  /** The address of a port nothing listens on. */
  private static String noServerUrl() throws Exception {
    // Port 0 makes the system choose a free port; the socket closes on leaving the block, so
    // connections to that address are refused and the client must report -1.
    try (ServerSocket socket = new ServerSocket(0)) {
      return "http://localhost:" + socket.getLocalPort() + "/TMS";
    }
  }

  @Test
  public void registeringWithNoServerFails() throws Exception {
    assertEquals(-1, client.registerEtoken(noServerUrl(), "ac-down", "pw", SERVICE));
  }

  @Test
  public void deactivatingMakesTheServiceForgetTheToken() throws Exception {
    TokenServiceStub.Token first = activate("ac-deactive-service");
    // A wrong PIN gives -1 just as an unreachable server does; only the right PIN at the live URL
    // gives 0 and removes the token from the stub.
    assertEquals(-1, client.deactiveService(context, url, "wrong-pin", SERVICE));
    assertEquals(-1, client.deactiveService(context, noServerUrl(), PIN, SERVICE));
    assertEquals(0, client.deactiveService(context, url, PIN, SERVICE));
    assertFalse(TOKEN_SERVICE.tokens.containsKey(first.tokenId));

    TokenServiceStub.Token second = activate("ac-deactive-etoken");
    assertEquals(-1, client.deactiveEToken(context, noServerUrl(), PIN));
    assertEquals(0, client.deactiveEToken(context, url, PIN));
    assertFalse(TOKEN_SERVICE.tokens.containsKey(second.tokenId));
  }

  @Test
  public void changedPinOpensTheTokenAndTheOldOneNoLonger() {
    // Clearing the session and the default user leaves no token to change, so ChangePinEToken
    // returns -3.
    Utils.sessionID = false;
    Utils.userIdDefault = null;
    assertEquals(-3, client.ChangePinEToken(context, PIN, "87654321"));

    activate("ac-change");

    // A five-digit new PIN is refused with 0 and leaves the PIN unchanged, which is why the next
    // call still opens with the old PIN.
    assertEquals(0, client.ChangePinEToken(context, PIN, "12345"));
    assertEquals(1, client.ChangePinEToken(context, PIN, "87654321"));

    assertEquals(1, client.LoginPinEtoken(context, "ac-change", "87654321"));
    // Once changed, the old PIN no longer logs in.
    assertNotEquals(1, client.LoginPinEtoken(context, "ac-change", PIN));
  }

  @Test
  public void sevenWrongPinsLockTheTokenAndSavingTheDeviceKeyKeepsTheLock() {
    activate("ac-lock");

    for (int i = 0; i < 7; i++) {
      // Each of the seven wrong PINs answers -2; after them even the right PIN gets -3.
      assertEquals(-2, client.LoginPinEtoken(context, "ac-lock", "wrong-pin"));
    }

    assertEquals(-3, client.LoginPinEtoken(context, "ac-lock", PIN));
    assertEquals(1, client.SavekeyDevice(context, "device-key"));
    // SavekeyDevice succeeds (1) but does not lift the lock.
    assertEquals(-3, client.LoginPinEtoken(context, "ac-lock", PIN));
  }

  @Test
  public void signingCodesComeFromTheirSeedsUntilLogout() throws Exception {
    TokenServiceStub.Token token = activate("ac-sign");
    // Codes are derived from this seed: the token's key value, user id, token id and service name
    // concatenated. A transaction code is the 30-second time code of genSecretKey(seed +
    // transaction id).
    String seed = token.keyValue + "ac-sign" + token.tokenId + SERVICE;

    // `before` and the time after the call are both passed to isCodeOf, so a 30-second boundary
    // crossed during the call does not fail the test.
    long before = System.currentTimeMillis();
    String transactionOtp = client.genOTPSigningTransationId(context, SERVICE, "tx-1").get(0).getOtp();
    assertTrue(isCodeOf(Utils.genSecretKey(seed + "tx-1"), transactionOtp, before));

    // QR data whose code begins with 0, which the code keeps
    String qrText;
    String qrSeed;
    // The loop tries "qr-data-0", "qr-data-1" and so on until the expected code starts with '0'.
    // That lets the test prove the client keeps a leading zero instead of dropping it. The QR seed
    // adds the first 8 characters of genSecretKey(qrText).
    int n = 0;
    do {
      qrText = "qr-data-" + n++;
      qrSeed = seed + Utils.genSecretKey(qrText).substring(0, 8);
    } while (TimeBasedOneTimePasswordUtil.generateNumberString(Utils.genSecretKey(qrSeed), System.currentTimeMillis(), 30).charAt(0) != '0');
    // The QR payload is built as the client expects to read it. It is qrText encrypted with
    // AES/CBC/PKCS5Padding under the Base32-decoded key value, using as IV the first 16 characters
    // of genSecretKey(userId + "iv"), then Base64-encoded.
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base32.decode(token.keyValue), "AES"),
            new IvParameterSpec(Utils.genSecretKey("ac-sign" + "iv").substring(0, 16).getBytes(StandardCharsets.UTF_8)));
    String qrData = Base64.encodeToString(cipher.doFinal(qrText.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    before = System.currentTimeMillis();
    String qrOtp = client.genOTPSigningQRCode(context, SERVICE, qrData).get(0).getOtp();
    // The code itself is the assertion message, so a failure shows what was produced.
    assertTrue(qrOtp, isCodeOf(Utils.genSecretKey(qrSeed), qrOtp, before));

    assertEquals(1, client.LogoutEToken());
    // After logout, genOTP yields the string "-1" in place of a code.
    assertEquals("-1", client.genOTP(context).get(0).getOtp());
  }

  @Test
  public void deviceKeyGoesWithTheNextRegistrationAndNoSessionAddsNoService() {
    // A device key saved before registration travels with the next registration, arriving at the
    // stub as clientPushKey.
    assertEquals(1, client.SavekeyDevice(context, "device-key"));
    assertEquals(1, client.FogetPinEToken(context, "ac-device"));

    assertEquals("device-key", activate("ac-device").clientPushKey);
    // The registered user id is remembered locally and read back by UserTemp.
    assertEquals("ac-device", new Utils().UserTemp(context));

    client.LogoutEToken();
    // With the session ended by logout, adding a service fails before any service call succeeds.
    assertEquals(-1, client.addServiceToEToken(context, url, "pw", "Other"));
  }

  @Test
  public void pushTokenKeyReachesTheService() throws Exception {
    activate("ac-push");
    // The static error code is set to a value no call returns, so the 0 below can only come from
    // this call.
    Webservices.errocode = -99;

    assertEquals(0, client.savePushTokenKey("fcm-token-abc123"));
  }

  /**
   * Accepts the code of either time step, the one at `before` or the current one.
   */
  private static boolean isCodeOf(String secretKey, String otp, long before) {
    return otp.equals(TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, before, 30))
            || otp.equals(TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, System.currentTimeMillis(), 30));
  }
}
