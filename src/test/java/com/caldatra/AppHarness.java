package com.caldatra;

import android.content.Intent;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.solbeza.reactnativepushnotification.http.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import servers.MessengerServerStub;
import servers.TokenServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests run the app on: the server stand-ins on free localhost ports, with the settings
 * pointing the app at them, and the device's keystore.
 */
public final class AppHarness {
  public static final TokenServiceStub TOKEN_SERVICE;
  public static final MessengerServerStub MESSENGER;
  public static final String TOKEN_SERVICE_URL;

  static {
    try {
      TOKEN_SERVICE = new TokenServiceStub(0);
      MESSENGER = new MessengerServerStub(0);
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
    TOKEN_SERVICE_URL = "http://localhost:" + TOKEN_SERVICE.getPort() + "/TMS/services/TMService?wsdl";
    System.setProperty("bellalia.url", TOKEN_SERVICE_URL);
    System.setProperty(HttpClient.MESSENGER_URL_PROPERTY, "http://localhost:" + MESSENGER.getPort() + "/");
    AndroidKeyStoreProvider.install();
  }

  private AppHarness() {
  }

  /** Opens MainActivity as the launcher entry of that component name opens it. */
  public static ActivityController<MainActivity> launch(String component) {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), component);
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  public static ReactInstanceManager reactInstanceManager() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  /** The React context of the launched app, whose native modules JS calls. */
  public static ReactApplicationContext reactContext() {
    launch("com.caldatra.MainActivity");
    return (ReactApplicationContext) reactInstanceManager().getCurrentReactContext();
  }

  /** What JS has received. */
  public static List<String> jsCalls() {
    return logs(ReactContext.JS_TAG);
  }

  public static List<String> logs(String tag) {
    return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Idles the main looper until the condition holds, for work done on other threads. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      idle();
    }
    assertTrue("condition not met in 10 s", condition.getAsBoolean());
  }
}
