/*
 * Checks the app's Android entry points and MainSetLibModule under Robolectric. It covers which
 * React component each launcher or share intent runs, what event JS then receives, and how the
 * main window treats status bar insets. It also covers the overlay window service's lifecycle, the
 * home-screen launch, and the headset receiver's registration. Results are read from shadow logs,
 * the shadow window manager, and the shadow application's record of started and stopped services.
 */
package com.caldatra;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.view.WindowInsets;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static com.caldatra.AppHarness.idle;
import static com.caldatra.AppHarness.jsCalls;
import static com.caldatra.AppHarness.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void launcherRunsCaldaTraUnderTheStatusBarAndTellsJsNewFeed() {
    MainActivity activity = AppHarness.launch("com.caldatra.MainActivity").get();

    // ReactInstanceManager logs the component name and its initial props; null means no props were
    // passed.
    assertTrue(logs(ReactInstanceManager.TAG).contains("Running \"CaldaTra\" with null"));
    // The whole JS log is compared, so any other event sent during launch fails this test.
    assertEquals(List.of("RCTDeviceEventEmitter.emit[eventA, NewFeed]"), jsCalls());
    WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
    WindowInsets applied = activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
    // The top inset is consumed while the left, right and bottom insets pass through, so (1, 2, 3,
    // 4) comes back as (1, 0, 3, 4).
    assertEquals(Insets.of(1, 0, 3, 4), applied.getSystemWindowInsets());
  }

  @Test
  public void messengerEntryTellsJsMessenger() {
    AppHarness.launch("com.caldatra.Messenger");

    assertEquals(List.of("RCTDeviceEventEmitter.emit[eventA, Messenger]"), jsCalls());
  }

  @Test
  public void sharedTextOpensMyShareEx() {
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
    // Resolving through the package manager checks the manifest's intent filter, not just the
    // class.
    assertEquals(ShareActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);

    Robolectric.buildActivity(ShareActivity.class, send).setup();

    assertTrue(logs(ReactInstanceManager.TAG).contains("Running \"MyShareEx\" with null"));
  }

  @Test
  public void overlayWindowShowsOneViewUntilStopped() {
    MainSetLibModule module = AppHarness.reactContext().getNativeModule(MainSetLibModule.class);
    ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    // Counting from the views already present keeps the checks independent of windows shown
    // earlier.
    int before = windowManager.getViews().size();

    module.startWindow("ChatHead", "t1");
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(MainSetLibModule.ADD_WINDOW_ACTION, start.getAction());
    assertEquals(WindowService.class.getName(), start.getComponent().getClassName());
    // Robolectric only records startService, so the service is created and started here with the
    // captured intent.
    ServiceController<WindowService> service = Robolectric.buildService(WindowService.class, start).create().startCommand(0, 1);
    assertEquals(before + 1, windowManager.getViews().size());
    // The overlay is added after the existing views, so it sits at index before.
    ReactRootView overlay = (ReactRootView) windowManager.getViews().get(before);
    assertEquals("ChatHead", overlay.getJSModuleName());
    assertEquals("t1", overlay.getAppProperties().getString("threadId"));
    idle();

    module.updateWindow("ChatHead", "t2");
    // The update intent goes to the same service instance; the view count stays at before + 1 and
    // the thread id is replaced in place.
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    assertEquals(before + 1, windowManager.getViews().size());
    assertEquals("t2", ((ReactRootView) windowManager.getViews().get(before)).getAppProperties().getString("threadId"));
    idle();

    // A restart with a null intent returns START_STICKY and adds no view.
    assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 3));
    assertEquals(before + 1, windowManager.getViews().size());

    module.stopWindow();
    assertEquals(WindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    // stopWindow only records a stop request; destroying the service is what removes the overlay.
    service.destroy();
    assertEquals(before, windowManager.getViews().size());
  }

  @Test
  public void startTrackingAudioJackPlugOpensTheHomeScreen() {
    AppHarness.reactContext().getNativeModule(MainSetLibModule.class).startTrackingAudioJackPlug();

    Intent home = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, home.getAction());
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    // Flags are compared exactly, so adding any other flag to the home intent fails this test.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
  }

  @Test
  public void headsetReceiverLivesAsLongAsTheHost() {
    ActivityController<MainActivity> host = AppHarness.launch("com.caldatra.MainActivity");
    Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
    assertTrue(shadowOf(app).hasReceiverForIntent(plug));

    // After the host activity is paused, stopped and destroyed, no receiver for headset plug
    // remains.
    host.pause().stop().destroy();

    assertFalse(shadowOf(app).hasReceiverForIntent(plug));
  }
}
