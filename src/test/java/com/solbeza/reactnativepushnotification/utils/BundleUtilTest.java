/*
 * Robolectric tests of BundleUtil. convertToBundle turns a push Bundle (type, title, body and an
 * extend JSON) into the fields a notification is built from. removeNotification edits the
 * "notification" history that convertToBundle keeps in AsyncStorage. Messages of one thread
 * accumulate in that history, so each later push shows every earlier message and a higher count.
 * The history is read back through AsyncStorageApi.
 */
package com.solbeza.reactnativepushnotification.utils;

import android.os.Bundle;

import com.caldatra.AppHarness;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solbeza.reactnativepushnotification.apis.AsyncStorageApi;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BundleUtilTest {
  /**
   * Converting a push of this thread gives the notification id "123", as the first test checks.
   */
  private static final String THREAD = "0123456789123";
  private BundleUtil bundleUtil;
  private AsyncStorageApi storage;

  @Before
  public void setUp() {
    ReactApplicationContext context = AppHarness.reactContext();
    bundleUtil = new BundleUtil(context);
    storage = new AsyncStorageApi(context);
  }

  private static Bundle push(String type, String body, String extend) {
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    bundle.putString("title", "Lan");
    bundle.putString("body", body);
    bundle.putString("extend", extend);
    return bundle;
  }

  private static Bundle message(String type, String body, long createdDate) {
    // The extend JSON carries thread, sender, avatar and createdDate; each test passes its own
    // createdDate so the pushes stay distinct.
    return push(type, body, "{\"threadId\":\"" + THREAD + "\",\"sender\":\"s1\",\"avatar\":\"http://a/s1.png\",\"createdDate\":" + createdDate + "}");
  }

  private JSONObject history() throws JSONException {
    String stored = storage.getItem("notification");
    // With no stored history this returns an empty object, so `has` is simply false.
    return stored == null ? new JSONObject() : new JSONObject(stored);
  }

  private boolean historyHas(String id) {
    try {
      return history().has(id);
    } catch (JSONException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void textMessagesOfAThreadAddUp() throws Exception {
    Bundle first = bundleUtil.convertToBundle(message("text", "hello", 1000L));

    assertEquals("hello", first.getString("message"));
    // The id is the short "123", not the whole thread id that is kept under threadId.
    assertEquals("123", first.getString("id"));
    assertEquals(THREAD, first.getString("threadId"));
    assertEquals("s1", first.getString("senderId"));
    assertEquals("http://a/s1.png", first.getString("url"));
    assertEquals("ldnd://messenger/chat/" + THREAD, first.getString("router"));
    assertEquals("hello", first.getString("bigText"));
    // subText carries the thread's message count, here 1 for the first message.
    assertEquals("Số tin nhắn: 1", first.getString("subText"));
    // The history is written after convertToBundle returns. Without this wait the second
    // conversion could miss the first message, and the count would stay at 1.
    AppHarness.waitFor(() -> historyHas("123"));

    Bundle second = bundleUtil.convertToBundle(message("text", "again", 2000L));
    // Earlier messages come first, joined by a newline: "hello" then "again".
    assertEquals("hello\nagain", second.getString("bigText"));
    assertEquals("Số tin nhắn: 2", second.getString("subText"));
  }

  @Test
  public void photoFileQuoteAndGroupPushesGetTheirTexts() throws Exception {
    // Photo and file pushes show fixed texts in place of the file name in body.
    assertEquals("đã gửi bạn ảnh", bundleUtil.convertToBundle(message("photo", "p.jpg", 1L)).getString("message"));
    assertEquals("đã gửi bạn tệp tin", bundleUtil.convertToBundle(message("file", "f.pdf", 2L)).getString("message"));
    // An HTML-escaped quote block is stripped from a text body, so
    // "&lt;quote&gt;abc&lt;&#x2f;quote&gt;hi" keeps only "hi".
    assertEquals("hi", bundleUtil.convertToBundle(message("text", "&lt;quote&gt;abc&lt;&#x2f;quote&gt;hi", 3L)).getString("message"));

    Bundle group = bundleUtil.convertToBundle(push("group", "new post", "{\"objectId\":\"o1\",\"router\":\"/a/b/c\"}"));
    // The group router is built from the last segment of router ("/a/b/c" gives "c"), then
    // objectId "o1", then "true".
    assertEquals("ldnd://group/c/o1/true", group.getString("router"));
  }

  @Test
  public void removeNotificationDropsTheThreadsHistory() throws Exception {
    storage.setItem("notification", "{\"123\":{\"id\":\"123\",\"message\":\"hello\",\"count\":1,\"createdDate\":1},"
            + "\"456\":{\"id\":\"456\",\"message\":\"other\",\"count\":1,\"createdDate\":1}}");

    // Only the named id goes; entry 456 keeps its message.
    bundleUtil.removeNotification("123");

    assertFalse(history().has("123"));
    assertEquals("other", history().getJSONObject("456").getString("message"));
  }
}
