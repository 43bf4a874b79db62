/*
 * Builds the request body for posting one text message. The body is a map whose "messages" entry
 * holds the new message under a fresh ten-character id, and whose "threadMessageIds" entry lists
 * that same id under the thread id, so the two halves refer to each other.
 */
package com.solbeza.reactnativepushnotification.apis;

import com.solbeza.reactnativepushnotification.utils.ValaUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageUtil {
    public static HashMap<String, Object> create(String threadId, String senderId, CharSequence message) {
        HashMap<String, Object> data = new HashMap<>();

        HashMap<String, Object> dataItem = new HashMap<>();
        HashMap<String, Object> messageItem = new HashMap<>();
        HashMap<String, Object> messages = new HashMap<>();

        List<String> itemIds = new ArrayList<>();
        HashMap<String, Object> itemIdsDataItem = new HashMap<>();

        HashMap<String, Object> messageIds = new HashMap<>();

        // The same random id serves as id, offlineId, the key under messages and the only entry in
        // itemIds. Nothing checks it against ids already in use.
        String id = ValaUtils.generateUUID(10);

        dataItem.put("id", id);
        dataItem.put("offlineId", id);
        dataItem.put("senderId", senderId);

        dataItem.put("createdDate", new Date());
        dataItem.put("type", "text");
        dataItem.put("content", message);
        messageItem.put("data", dataItem);
        messageItem.put("temporary", true);
        messageItem.put("version", 1);

        messages.put(id, messageItem);
        data.put("messages", messages);

        itemIds.add(id);
        itemIdsDataItem.put("itemIds", itemIds);

        messageIds.put(threadId, itemIdsDataItem);
        data.put("threadMessageIds", messageIds);

        return data;
    }
}
