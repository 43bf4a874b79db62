/*
 * Robolectric tests of ValaApi. setUp seeds AsyncStorage with the current user, the company and a
 * notification history holding entry "123", and posts a notification with id 123. Both thread ids
 * end in 123, and BundleUtilTest shows that thread "0123456789123" converts to id "123". A reply
 * sent with a stored token reaches MESSENGER and clears both the history entry and the
 * notification. Without a token, nothing is sent and both stay. convert is also tested on its own.
 */
package com.solbeza.reactnativepushnotification.apis;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.caldatra.AppHarness;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static com.caldatra.AppHarness.MESSENGER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValaApiTest {
  private ReactApplicationContext context;
  private AsyncStorageApi storage;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() {
    context = AppHarness.reactContext();
    storage = new AsyncStorageApi(context);
    storage.setItem("meId", "u1");
    storage.setItem("companyId", "c1");
    storage.setItem("notification", "{\"123\":{\"id\":\"123\",\"message\":\"hi\",\"count\":1,\"createdDate\":1}}");
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posts id 123 so the tests can see, through the shadow manager, whether sendMessage cancels
    // it.
    manager.notify(123, new Notification.Builder(context, "messages").setSmallIcon(android.R.drawable.sym_action_chat).build());
    notifications = shadowOf(manager);
  }

  private boolean historyHas(String id) {
    try {
      // The history is one JSON object keyed by notification id, so `has` tells whether an entry
      // survived.
      return new JSONObject(storage.getItem("notification")).has(id);
    } catch (JSONException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void answeredReplyClearsTheThreadsNotification() throws Exception {
    String thread = "0123456789123";
    // The stored token is the only setup that differs from the refused case below; with it the
    // message is delivered.
    storage.setItem("token", "tk");

    new ValaApi(context).sendMessage(MessageUtil.create(thread, "u1", "hi"), thread);

    // The history entry disappears only after sendMessage has returned, so the test polls for it
    // instead of asserting at once.
    AppHarness.waitFor(() -> !historyHas("123"));
    assertEquals(null, notifications.getNotification(123));
    assertEquals(1, MESSENGER.messages(thread).size());
    // The messenger receives the message as JSON text carrying the reply in its content field.
    assertTrue(MESSENGER.messages(thread).get(0).contains("\"content\":\"hi\""));
  }

  @Test
  public void refusedReplyKeepsTheNotification() throws Exception {
    String thread = "9876543210123";

    new ValaApi(context).sendMessage(MessageUtil.create(thread, "u1", "hi"), thread);

    // Nothing should change here, so there is no condition to wait for; the test sleeps, drains
    // the looper, and then checks that the state is untouched.
    Thread.sleep(500);
    AppHarness.idle();
    assertTrue(historyHas("123"));
    assertNotNull(notifications.getNotification(123));
    assertEquals(0, MESSENGER.messages(thread).size());
  }

  @Test
  public void convertJoinsTheLines() throws Exception {
    ByteArrayInputStream stream = new ByteArrayInputStream("a\nb\r\nc".getBytes(StandardCharsets.UTF_8));

    // Line breaks of both kinds are dropped and the lines are joined with nothing between them:
    // "a\nb\r\nc" gives "abc".
    assertEquals("abc", new ValaApi(context).convert(stream, StandardCharsets.UTF_8));
  }
}
