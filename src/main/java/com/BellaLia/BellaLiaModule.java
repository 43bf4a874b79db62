/*
 * Exposes an OTP soft-token flow to JavaScript: registering with a registration id and PIN,
 * verifying the activation OTP, logging in with a user id and password, and generating one-time
 * codes. Each bridge method calls AuthenticatorClient and reports its outcome by emitting an
 * "otp_events" event whose "event" field names the result, with the code itself under "otp" when
 * one is produced. The PIN stored by registerEToken is reused by verifyOTP2RegisterService, so
 * registration must run first on the same module instance.
 */
package com.BellaLia;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import javax.annotation.Nullable;

import vn.braverex.coreca.libotp.AuthenticatorClient;

public class BellaLiaModule extends ReactContextBaseJavaModule {

  // URL xác thực OTP (system property "bellalia.url")
  private static final String URL = System.getProperty("bellalia.url", "http://203.0.113.1/TMS/services/TMService?wsdl");

  // lớp support xác thực OTP từ bkav
  private AuthenticatorClient authenticatorClient;

  // PIN given at registration; the token is saved under it once the activation code is verified
  private String pin = "";

  public BellaLiaModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /* bkavcore CA */
  @ReactMethod
  public void registerEToken(String registrationId, String pin) {
    authenticatorClient = new AuthenticatorClient();
    this.pin = pin;

    // The library returns 0 for a successful registration; any other value is reported to
    // JavaScript as registerOtpFail.
    int result = authenticatorClient.registerEtoken(URL, registrationId, pin, "Vala");

    Log.d("registerEToken1", String.valueOf(result));

    if (result == 0) {
      WritableMap params = Arguments.createMap();
      params.putString("event", "registerOtpSuccess");
      sendEvent(getReactApplicationContext(), "otp_events", params);

    } else {
      WritableMap params = Arguments.createMap();
      params.putString("event", "registerOtpFail");
      sendEvent(getReactApplicationContext(), "otp_events", params);
    }
  }

  @ReactMethod
  public void verifyOTP2RegisterService(String otp) {
    authenticatorClient = new AuthenticatorClient();

    int resultverifyOTP = authenticatorClient.VerifyOTP2RegisterService(otp);
    // Verification counts as success on 0, but RegisterPinToken signals success with 1, so the two
    // result codes are checked differently; either failure emits the same verifyOtpFail event.
    if (resultverifyOTP == 0) {
      // khởi tạo pin token
      int resultRegisPinToken = authenticatorClient.RegisterPinToken(getReactApplicationContext(), pin, false);
      if (resultRegisPinToken == 1) {
        WritableMap params = Arguments.createMap();
        params.putString("event", "verifyOtpSuccess");
        sendEvent(getReactApplicationContext(), "otp_events", params);
      } else {
        WritableMap params = Arguments.createMap();
        params.putString("event", "verifyOtpFail");
        sendEvent(getReactApplicationContext(), "otp_events", params);
      }
    } else {
      WritableMap params = Arguments.createMap();
      params.putString("event", "verifyOtpFail");
      sendEvent(getReactApplicationContext(), "otp_events", params);
    }
  }

  @ReactMethod
  public void loginEToken(String userId, String password){
    authenticatorClient = new AuthenticatorClient();

    // Login counts as success only when the result is 1; only then is a code generated and sent to
    // JavaScript.
    int result = authenticatorClient.LoginPinEtoken(getReactApplicationContext(), userId, password);

    Log.d("registerEToken2", String.valueOf(result));

    // gửi mã otp từ bkav về js
    if (result == 1){
      sendEventLogin(getOtp());
    } else {
      WritableMap params = Arguments.createMap();
      params.putString("event", "otpFail");
      sendEvent(getReactApplicationContext(), "otp_events", params);
    }
  }

  @ReactMethod
  public void getOTP(){
    // gửi mã otp từ bkav về js
    authenticatorClient = new AuthenticatorClient();

    // Only the first entry of the list returned by genOTP is read; if its code is null, otpFail is
    // emitted instead.
    String otp = authenticatorClient.genOTP(getReactApplicationContext()).get(0).getOtp();

    if (otp != null){
      sendEventLogin(otp);
    } else {
      WritableMap params = Arguments.createMap();
      params.putString("event", "otpFail");
      sendEvent(getReactApplicationContext(), "otp_events", params);
    }
  }

  private String getOtp(){
    return authenticatorClient.genOTP(getReactApplicationContext()).get(0).getOtp();
  }

  /**
   * Events go out through RCTNativeAppEventEmitter, so JavaScript must subscribe to the given
   * name, which every caller here passes as otp_events.
   */
  private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
  }

  /**
   * Tags the payload with event "otp" and carries the code, so listeners can tell it apart from
   * the status-only events.
   */
  private void sendEventLogin(String otp) {
    WritableMap params = Arguments.createMap();
    params.putString("event", "otp");
    params.putString("otp", otp);

    sendEvent(getReactApplicationContext(), "otp_events", params);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module's methods under this name.
    return "BellaLia";
  }

}
