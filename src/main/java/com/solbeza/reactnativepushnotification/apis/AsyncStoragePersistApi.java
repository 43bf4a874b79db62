/*
 * Keeps app state as one JSON object serialized under KEY_PERSIST and read and rewritten whole
 * through AsyncStorageApi. getItem and setItem read or replace one top-level entry of that object.
 * The save methods fetch an entry, merge fields or prepend item ids, then write it back.
 * updateNewStateMessage sorts incoming messages into the nested date, conversation and sender
 * groups of the messengerApp entry, creating groups with generated ids as needed.
 */
package com.solbeza.reactnativepushnotification.apis;

import android.util.Log;

import com.solbeza.reactnativepushnotification.utils.ValaUtils;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncStoragePersistApi {
  private final String KEY_PERSIST = "persist:root";
  /**
   * 30 × 60 × 1000 = 1,800,000 ms, the gap below which two times share a conversation.
   */
  private int TIME_CONVERSATION_MILLIS = 30 * 60 * 1000;
  private ReactApplicationContext mContext;
  private AsyncStorageApi storageApi;

  public AsyncStoragePersistApi(ReactApplicationContext context) {
    super();
    mContext = context;
    storageApi = new AsyncStorageApi(mContext);
  }

  public JSONObject getItem(String key) throws JSONException {
    String data = storageApi.getItem(KEY_PERSIST);
    return storageApi.convertStringToJsonObject(data).getJSONObject(key);
  }
  /**
   * Read-modify-write of the root object: only the entry under key is replaced, and the other
   * top-level entries are written back unchanged.
   */
  public void setItem(String key, JSONObject obj) throws JSONException {
    String currentData = storageApi.getItem(KEY_PERSIST);
    JSONObject jsonCurrentData = storageApi.convertStringToJsonObject(currentData);
    jsonCurrentData.put(key, obj);
    storageApi.setItem(KEY_PERSIST, jsonCurrentData.toString());
  }
  /**
   * Shallow merge: each field of obj replaces the same stored field, and fields absent from obj
   * are kept; every value in obj must be a JSON object, or getJSONObject throws.
   */
  public void saveObject(JSONObject obj, String key) throws JSONException {
    JSONObject jsonObj = this.getItem(key);
    if (jsonObj != null) {
      Iterator<String> keys = obj.keys();
      while (keys.hasNext()) {
        String field_name = keys.next();
        jsonObj.put(field_name, obj.getJSONObject(field_name));
      }
      this.setItem(key, jsonObj);
    }
  }
  /**
   * The new itemIds are always prepended; maxScore is copied only when isPrepend, and minScore
   * only when updateRead.
   */
  public void saveEdges(JSONObject obj, String key, Boolean isPrepend, Boolean updateRead) throws JSONException {
    JSONObject jsonObj = this.getItem(key);
    if (jsonObj != null) {
      Iterator<String> keys = obj.keys();
      while (keys.hasNext()) {
        String field_name = keys.next();
        JSONObject storedField = jsonObj.getJSONObject(field_name);
        JSONObject newField = obj.getJSONObject(field_name);
        JSONArray newItemIds = newField.getJSONArray("itemIds");
        JSONArray storedItemIds = storedField.getJSONArray("itemIds");
        // Prepend the new item ids to the stored array
        for (int i = newItemIds.length() - 1; i >= 0; i--) {
          // Walking the new ids backwards keeps their order: new [n1, n2] onto stored [s1] gives
          // [n2, s1], then [n1, n2, s1].
          prepend(storedItemIds, newItemIds.get(i));
        }
        if (isPrepend) {
          storedField.put("maxScore", newField.getLong("maxScore"));
        }
        if (updateRead) {
          storedField.put("minScore", newField.getLong("minScore"));
        }
      }
      this.setItem(key, jsonObj);
    }
    System.out.println(jsonObj);
  }

  /**
   * Prepends the itemIds of obj's single named field onto the itemIds of every stored field.
   */
  public void saveEdges(JSONObject obj, String key, String field) throws JSONException {
    JSONObject jsonObj = this.getItem(key);
    if (jsonObj != null) {
      Iterator<String> keys = jsonObj.keys();
      JSONArray newItemIds = obj.getJSONObject(field).getJSONArray("itemIds");
      while (keys.hasNext()) {
        String field_name = keys.next();
        JSONObject storedField = jsonObj.getJSONObject(field_name);
        JSONArray storedItemIds = storedField.getJSONArray("itemIds");
        // Prepend the new item ids to the stored array
        for (int i = newItemIds.length() - 1; i >= 0; i--) {
          prepend(storedItemIds, newItemIds.get(i));
        }
      }
      this.setItem(key, jsonObj);
    }
  }
  // JSONArray.put(0, value) replaces the first element; this inserts value before it.
  private void prepend(JSONArray jsonArray, Object value) throws JSONException {
    // Shifting from the end copies each element before it is overwritten: [a, b] becomes [a, b,
    // b], then [a, a, b], and writing x at 0 gives [x, a, b].
    for (int i = jsonArray.length(); i > 0; i--) {
      jsonArray.put(i, jsonArray.get(i - 1));
    }
    jsonArray.put(0, value);
  }
  private JSONArray reverse(JSONArray jsonArray) throws JSONException {
    JSONArray reversedArray = new JSONArray();
    for(int i = jsonArray.length() - 1; i >= 0; i--) {
      reversedArray.put(jsonArray.getString(i));
    }
  return reversedArray;
  }

  private Boolean isSameDay(long date1, long date2) {
    Calendar cal1 = Calendar.getInstance();
    Calendar cal2 = Calendar.getInstance();
    cal1.setTime(new Date(date1));
    cal2.setTime(new Date(date2));
    // Compares year and day of year in the default Calendar time zone, so 23:59 and 00:01 of the
    // next day differ.
    return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
  }
  private Boolean isSameConversation(long date1 , long date2) {
    // Integer division: a 29-minute gap (1,740,000 ms) gives 0 and matches; a gap of 30 minutes or
    // more gives at least 1 and does not.
    return (Math.abs(date1 - date2))/TIME_CONVERSATION_MILLIS < 1;
  }

  private Boolean checkMessageIds(JSONArray arrMessagesIds ,String messageId) throws JSONException {
    Boolean valid = false;
    for(int i = 0; i < arrMessagesIds.length(); i++) {
      if(arrMessagesIds.getString(i).equals(messageId)) {
        valid = true;
      }
    }
    return valid;
  }

  /**
   * In stateMessageList, hasDate maps keyConversation to date ids, hasConversation maps a date id
   * to conversation ids, hasSender maps a conversation id to sender ids, and message maps a sender
   * id to message ids. The date, conversation and sender maps hold each group's time.
   */
  public void updateNewStateMessage(String keyConversation, JSONArray arrayMessageIds, JSONObject messages, Boolean isNewMessagePage) throws JSONException {
    JSONObject jsonObj = this.getItem("messengerApp");

    JSONObject stateMessageList =  jsonObj.getJSONObject("stateMessageList");

    JSONObject hasDate =  stateMessageList.getJSONObject("hasDate");
    JSONObject date =  stateMessageList.getJSONObject("date");

    JSONObject hasConversation =  stateMessageList.getJSONObject("hasConversation");
    JSONObject conversation =  stateMessageList.getJSONObject("conversation");

    JSONObject hasSender =  stateMessageList.getJSONObject("hasSender");
    JSONObject sender =  stateMessageList.getJSONObject("sender");

    JSONObject message =  stateMessageList.getJSONObject("message");

    if(!hasDate.has(keyConversation)) {
      hasDate.put(keyConversation, new JSONArray());
    }
    // Older pages are walked in reverse, and their new groups are appended rather than prepended.
    JSONArray arrMessagesIds = isNewMessagePage ? arrayMessageIds : this.reverse(arrayMessageIds);
    // message
    for (int i = 0 ; i < arrMessagesIds.length(); i++) {
      String messageId = arrMessagesIds.getString(i);
      Long lastMessageTimestamp = messages.getJSONObject(messageId).getJSONObject("data").getLong("createdDate");
      String createdDate = messages.getJSONObject(messageId).getJSONObject("data").getString("createdDate");
      String offlineId = messages.getJSONObject(messageId).getJSONObject("data").getString("offlineId");

      // An offline message (id equal to its offlineId) gives its new groups time 0 and is matched
      // against the last group.
      Boolean isMessageOfflineMessage = messageId.equals(offlineId);

      Long firstDateTimestamp = 0l; String dateId = null;
      JSONArray arrDateIds = hasDate.getJSONArray(keyConversation);
      if(arrDateIds.length() > 0) {
        // On a new page the front group is the newest, so non-offline messages compare against
        // index 0.
        dateId = isNewMessagePage && !isMessageOfflineMessage ? arrDateIds.getString(0) :  arrDateIds.getString(arrDateIds.length() - 1);
        // With a non-zero group time, a non-offline message goes on only if its time is not later
        // than the group's on a new page, or not earlier on an older page.
        firstDateTimestamp = date.getLong(dateId);
      }

      /////////////////////////////////////////////////////// check valid message and date ////////////////////////////////////////////////////
      if(isMessageOfflineMessage || !(dateId != null && firstDateTimestamp !=0 && (isNewMessagePage && lastMessageTimestamp > firstDateTimestamp || !isNewMessagePage && lastMessageTimestamp < firstDateTimestamp))) {
        ///////////////////////////////////////////////////////check valid date//////////////////////////////////////////////////
        if(dateId == null || (firstDateTimestamp > 0 && !isSameDay(firstDateTimestamp, lastMessageTimestamp))) {
          // A new date group starts when none exists, or when the message is on a different day
          // from the group's non-zero time.
          dateId = ValaUtils.generateUUID(16);
          if(isNewMessagePage) {
            prepend(hasDate.getJSONArray(keyConversation), dateId);
          } else {
            hasDate.getJSONArray(keyConversation).put(dateId);
          }
          date.put(dateId, isMessageOfflineMessage ? 0 : lastMessageTimestamp);
        } else if((!isMessageOfflineMessage && isNewMessagePage) || firstDateTimestamp == 0) {
          // A reused group's time is refreshed by a non-offline message on a new page, or filled
          // in when it is still 0.
          date.put(dateId, lastMessageTimestamp);
        }
        /////////////////////////////////////////////////////// check valid conversation ////////////////////////////////////////////////////
        if(!hasConversation.has(dateId)) {
          hasConversation.put(dateId, new JSONArray());
        }

        String conversationId = null;
        JSONArray arrConversationIds = hasConversation.getJSONArray(dateId);
        if(arrConversationIds.length() > 0) {
          int indexConversation = isNewMessagePage && !isMessageOfflineMessage ? 0 : arrConversationIds.length() - 1;
          conversationId = arrConversationIds.getString(indexConversation);
        }
        // check valid conversation when sender repeat or time send gap: 30 minute or not receive offline message
        Boolean isValidSaveMessage = false; // true when this message is already the last one of the conversation's last sender
        JSONArray arraySenderIds = null;
        if (conversationId != null) {
          arraySenderIds = hasSender.getJSONArray(conversationId);
        }
        if (arraySenderIds != null) {
          int sizeArraySender = arraySenderIds.length();
          // If the last sender group already ends with this message id, the conversation is kept
          // regardless of the time gap.
          JSONArray arrMessagesOfSender = message.getJSONArray(arraySenderIds.getString(sizeArraySender - 1));
          isValidSaveMessage = arrMessagesOfSender != null && arrMessagesOfSender.getString(arrMessagesOfSender.length() - 1).equals(messageId);
        }

        Long lastTimeSendOfConversation = 0l;
        if(conversationId != null) {
          if(conversation.has(conversationId)) {
            lastTimeSendOfConversation = conversation.getLong(conversationId);
          }
        }

        // The chosen conversation is reused if its time is zero or less, if it already ends with
        // this message, or if the gap is under 30 minutes. For example, 10:00 and 10:20 share a
        // conversation, while 10:00 and 10:45 do not.
        if(!(conversationId != null && (lastTimeSendOfConversation <= 0 || isValidSaveMessage || isSameConversation(conversation.getLong(conversationId), lastMessageTimestamp)))) {
          conversationId = ValaUtils.generateUUID(16);
          if(isNewMessagePage) {
            prepend(hasConversation.getJSONArray(dateId), conversationId);
          } else {
            hasConversation.getJSONArray(dateId).put(conversationId);
          }
          conversation.put(conversationId, isMessageOfflineMessage ? 0 : lastMessageTimestamp);
        } else if((!isMessageOfflineMessage && isNewMessagePage) || lastTimeSendOfConversation == 0) {
          conversation.put(conversationId, lastMessageTimestamp);
        }
        /////////////////////////////////////////////////////// check valid sender ////////////////////////////////////////////////////
        if(!hasSender.has(conversationId)) {
          hasSender.put(conversationId, new JSONArray());
        }

        String senderId = null;
        JSONArray arrSenderIds = hasSender.getJSONArray(conversationId);
        if(arrSenderIds.length() > 0) {
          int indexSender = isNewMessagePage && !isMessageOfflineMessage ? 0 : arrSenderIds.length() - 1;
          senderId = arrSenderIds.getString(indexSender);
        }
        if(senderId == null || sender.getJSONObject(senderId).getString("id") == createdDate) {
          // A new sender group stores the message's createdDate text as its id and its time, or 0
          // for offline messages.
          senderId = ValaUtils.generateUUID(16);
          if(isNewMessagePage) {
            prepend(hasSender.getJSONArray(conversationId), senderId);
          } else {
            hasSender.getJSONArray(conversationId).put(senderId);
          }
          JSONObject objSender = new JSONObject();
          objSender.put("id", createdDate);
          objSender.put("timestamp", isMessageOfflineMessage ? 0 : lastMessageTimestamp);
          sender.put(senderId, objSender);
        } else if(!isMessageOfflineMessage && isNewMessagePage) {
          sender.getJSONObject(senderId).put("timestamp", lastMessageTimestamp);
        }
        /////////////////////////////////////////////////////// check valid message ////////////////////////////////////////////////////
        if(!message.has(senderId)) {
          message.put(senderId, new JSONArray());
        }
        JSONArray arrMessages = message.getJSONArray(senderId);
        // The id is skipped when it or its offlineId is already in the group, so a message is not
        // listed twice.
        if(!(checkMessageIds(arrMessages, messageId) || checkMessageIds(arrMessages, offlineId))) {
          if(isNewMessagePage && !isMessageOfflineMessage) {
            prepend(message.getJSONArray(senderId), messageId);
          } else {
            message.getJSONArray(senderId).put(messageId);
          }
        }
      }
    }
    Log.d("state", jsonObj.toString());
    // All group changes from the loop are persisted by this one write.
    this.setItem("messengerApp", jsonObj);
  }
}
