package com.caldatra;

import android.content.Intent;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here (see the README): MainApplication from
 * the manifest, then the activity the launcher intent opens, with the log printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    ShadowLog.stream = System.out;
    AndroidKeyStoreProvider.install();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Robolectric.buildActivity(MainActivity.class, launch).setup();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
