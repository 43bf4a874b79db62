/*
 * Tests AsyncStoragePersistApi on a root object written directly into AsyncStorage under
 * "persist:root". setUp seeds an empty messenger state with seven maps and two threads. The tests
 * then replace members, merge item ids and scores, and group message pages by date, conversation
 * and sender, reading results back through getItem.
 */
package com.solbeza.reactnativepushnotification.apis;

import com.caldatra.AppHarness;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AsyncStoragePersistApiTest {
  private AsyncStoragePersistApi persist;

  @Before
  public void setUp() throws Exception {
    ReactApplicationContext context = AppHarness.reactContext();
    JSONObject stateMessageList = new JSONObject();
    // The seven maps start empty, so the test sees only what updateNewStateMessage writes into
    // them.
    for (String map : new String[]{"hasDate", "date", "hasConversation", "conversation", "hasSender", "sender", "message"}) {
      stateMessageList.put(map, new JSONObject());
    }
    // Each member is stored as a JSON string inside the root object, so nested JSON is serialized
    // twice.
    JSONObject root = new JSONObject()
            .put("messengerApp", new JSONObject().put("stateMessageList", stateMessageList).toString())
            .put("threads", "{\"t1\":{\"itemIds\":[\"a\"],\"maxScore\":1,\"minScore\":1},"
                    + "\"t2\":{\"itemIds\":[\"x\"],\"maxScore\":1,\"minScore\":1}}");
    new AsyncStorageApi(context).setItem("persist:root", root.toString());
    // The API is built only after the root has been stored.
    persist = new AsyncStoragePersistApi(context);
  }

  @Test
  public void itemsOfTheRootAreReadAndReplaced() throws Exception {
    // saveObject replaces t2 with the object given and leaves t1 alone.
    persist.saveObject(new JSONObject("{\"t2\":{\"itemIds\":[\"y\"]}}"), "threads");

    assertEquals("{\"itemIds\":[\"y\"]}", persist.getItem("threads").getJSONObject("t2").toString());
    assertEquals("[\"a\"]", persist.getItem("threads").getJSONObject("t1").getJSONArray("itemIds").toString());
  }

  @Test
  public void saveEdgesPrependsItemIdsAndCopiesScoresAsAsked() throws Exception {
    // The new ids go in front, so [b, c] before [a] gives [b, c, a]. With true and false as the
    // two flags, maxScore is copied (5) and minScore is kept (1).
    persist.saveEdges(new JSONObject("{\"t1\":{\"itemIds\":[\"b\",\"c\"],\"maxScore\":5,\"minScore\":0}}"), "threads", true, false);

    JSONObject t1 = persist.getItem("threads").getJSONObject("t1");
    assertEquals("[\"b\",\"c\",\"a\"]", t1.getJSONArray("itemIds").toString());
    assertEquals(5, t1.getLong("maxScore"));
    assertEquals(1, t1.getLong("minScore"));

    // With a thread id in place of the flags, n is prepended to t1 and, as the next assert shows,
    // to t2 as well.
    persist.saveEdges(new JSONObject("{\"t1\":{\"itemIds\":[\"n\"]}}"), "threads", "t1");
    assertEquals("[\"n\",\"b\",\"c\",\"a\"]", persist.getItem("threads").getJSONObject("t1").getJSONArray("itemIds").toString());
    assertEquals("[\"n\",\"x\"]", persist.getItem("threads").getJSONObject("t2").getJSONArray("itemIds").toString());
  }

  @Test
  public void newAndOlderPagesAreGroupedByDateConversationAndSender() throws Exception {
    JSONObject messages = new JSONObject();
    // Days 1 at 10:00 and 10:10 share a conversation, 11:00 starts another on the same date, and
    // day 2 at 10:00 falls on a new date.
    long[] times = {at(1, 10, 0), at(1, 10, 10), at(1, 11, 0), at(2, 10, 0)};
    for (int i = 0; i < times.length; i++) {
      for (String page : new String[]{"n", "o"}) {
        // Each time gets one message on page n and one on page o, each with its own offline id.
        messages.put(page + (i + 1), new JSONObject().put("data",
                new JSONObject().put("createdDate", times[i]).put("offlineId", "off-" + page + (i + 1))));
      }
    }

    // Ids are passed newest first, with true marking the new page and false the older one; both
    // are read back oldest first.
    persist.updateNewStateMessage("thread-new", new JSONArray("[\"n4\",\"n3\",\"n2\",\"n1\"]"), messages, true);
    persist.updateNewStateMessage("thread-old", new JSONArray("[\"o4\",\"o3\",\"o2\",\"o1\"]"), messages, false);

    JSONObject state = persist.getItem("messengerApp").getJSONObject("stateMessageList");
    assertEquals("[[[n1, n2], [n3]], [[n4]]]", grouped(state, "thread-new").toString());
    assertEquals("[[[o1, o2], [o3]], [[o4]]]", grouped(state, "thread-old").toString());
  }

  private static long at(int day, int hour, int minute) {
    // Only the day, hour and minute vary between calls; they set the gaps that drive the grouping.
    return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute).getTimeInMillis();
  }

  /** Dates, their conversations and the messages of those, oldest first. */
  private static List<List<List<String>>> grouped(JSONObject state, String thread) throws Exception {
    List<List<List<String>>> dates = new ArrayList<>();
    // Walks hasDate for the thread, hasConversation for each date, hasSender for each
    // conversation, and message for each sender. Senders are merged into one list per
    // conversation.
    for (String dateId : ids(state.getJSONObject("hasDate").getJSONArray(thread))) {
      List<List<String>> conversations = new ArrayList<>();
      for (String conversationId : ids(state.getJSONObject("hasConversation").getJSONArray(dateId))) {
        List<String> conversation = new ArrayList<>();
        for (String senderId : ids(state.getJSONObject("hasSender").getJSONArray(conversationId))) {
          conversation.addAll(ids(state.getJSONObject("message").getJSONArray(senderId)));
        }
        conversations.add(conversation);
      }
      dates.add(conversations);
    }
    return dates;
  }

  private static List<String> ids(JSONArray array) throws Exception {
    List<String> ids = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      ids.add(array.getString(i));
    }
    return ids;
  }
}
