/*
 * Turns an incoming push payload Bundle into the fields a local notification needs, and keeps a
 * per-thread notification history in AsyncStorageApi under the key "notification". convertToBundle
 * strips quoted text from the body and picks the message text by type. For chat types it reads
 * thread data from the JSON in "extend" and asks getNotification for the combined history and
 * count. The history is a JSON object keyed by the thread id without its first ten characters;
 * saveNotification appends to it in the background and removeNotification deletes an entry.
 */
package com.solbeza.reactnativepushnotification.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.solbeza.reactnativepushnotification.apis.AsyncStorageApi;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtil {
    private ReactApplicationContext mContext;
    private AsyncStorageApi storageApi;
    /**
     * Prefix of the HTML-escaped opening quote tag, shared by both quote helpers.
     */
    private String DEFAULT_ENCODE_OPEN_QUOTE = "&lt;quote&gt;";

    public BundleUtil(ReactApplicationContext context) {
        mContext = context;
        storageApi = new AsyncStorageApi(context);
    }

    private String getContentNotQuote(String content) {
        // The inner text must be one or more of these characters with no spaces.
        // "&lt;quote&gt;abc&lt;&#x2f;quote&gt;hi" becomes "hi", but a quote with spaces is left as
        // is.
        String regex = DEFAULT_ENCODE_OPEN_QUOTE + "[a-zA-Z0-9-+&@#\\/%?=~_|!:,.;']*[a-zA-Z0-9-+&@#\\/%?=~_|!:,.;']" + "&lt;&#x2f;quote&gt;";
        return content.replaceAll(regex, "");
    }

    /**
     * The bundle is changed in place and returned. It must carry "type", "body" and an "extend"
     * value whose toString is a JSON object, or the calls below throw.
     */
    public Bundle convertToBundle(Bundle bundle) throws JSONException {
        String type = bundle.getString("type");
        String title = bundle.getString("title");
        if (title != null) {
            bundle.putString("title", title);
        }
        String content = getContentNotQuote(bundle.getString("body"));

        // For photos and files the body is replaced by fixed text, and that text, not the body,
        // goes into the history below.
        if (type.equals("photo")) {
            content = "đã gửi bạn ảnh";
            bundle.putString("message", "đã gửi bạn ảnh");
        } else if (type.equals("file")) {
            content = "đã gửi bạn tệp tin";
            bundle.putString("message", "đã gửi bạn tệp tin");
        } else {
            bundle.putString("message", content);
        }

        bundle.putString("color", "#3a54af");

        JSONObject extend = new JSONObject(bundle.get("extend").toString());

        // Chat types take their notification id from the thread id. Every other type is handled as
        // a group notification routed by extend's objectId and router.
        if (type.equals("text") || type.equals("photo") || type.equals("file") || type.equals("link")) {
            String threadId = extend.getString("threadId");
            // This is the same suffix ValaApi parses as the notification id and passes to
            // removeNotification, so threadId needs more than ten characters.
            String id = threadId.substring(10);
            bundle.putString("id", id);
            bundle.putString("threadId", threadId);
            bundle.putString("senderId", extend.getString("sender"));
            bundle.putString("largeIcon", "icon_lanhdaonamdinh");
            bundle.putString("smallIcon", "icon_lanhdaonamdinh");
            String avatar = extend.getString("avatar");
            if(avatar != null) {
                bundle.putString("url", avatar);
            }
            bundle.putString("actions", "[\"Like\", \"Reply\"]");
            bundle.putString("router", "ldnd://messenger/chat/" + threadId);

            JSONObject notification = getNotification(id, content, extend.getLong("createdDate"));
            // bigText shows the accumulated history with quotes removed again, and subText shows
            // the running count from getNotification.
            bundle.putString("bigText", getContentNotQuote(notification.getString("message")));
            bundle.putString("subText", "Số tin nhắn: " + notification.getString("count"));
            bundle.putString("soundName", "message.mp3");
        } else {
            bundle.putString("largeIcon", "icon_lanhdaonamdinh");
            bundle.putString("smallIcon", "icon_lanhdaonamdinh");
            String info = extend.getString("objectId");
            // router needs at least four slash-separated parts. For "a/b/c/d", the fourth part,
            // "d", becomes the middle segment of the new route.
            String priority = extend.getString("router").split("/")[3];
            bundle.putString("router", "ldnd://group/" + priority + "/" + info + "/true");
            bundle.putString("soundName", "entry.mp3");
        }

        return bundle;
    }

    /**
     * Returns the text and count to display, computed from the history read here before the
     * background save starts. The result includes this message but not the five-line trimming that
     * saveNotification applies. Example: stored {message "a", count 2, createdDate 100} plus "b"
     * at 200 gives "a\nb" with count 3. The same createdDate 100 gives "b" with count 1.
     */
    private JSONObject getNotification(String notifiId, String message, long createdDate) throws JSONException {
        String notifi = storageApi.getItem("notification");
        JSONObject notifications = new JSONObject();

        if (notifi != null) {
            notifications = new JSONObject(notifi);
        }

        JSONObject result = new JSONObject();
        String messageText = message;

        // The write runs on AsyncTask's executor, so it reads storage again itself and may finish
        // after this method returns.
        AsyncTask.execute(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                saveNotification(notifiId, messageText, createdDate);
            }
        });

        if(notifications.has(notifiId)) {
            if (createdDate != notifications.getJSONObject(notifiId).getLong("createdDate")) {
                String oldMessage = notifications.getJSONObject(notifiId).getString("message");
                int newCount = notifications.getJSONObject(notifiId).getInt("count") + 1;
                message = oldMessage + "\n" + message;

                result.put("message", message);
                result.put("count", newCount);
            } else {
                result.put("message", message);
                result.put("count", 1);
            }
        } else {
            result.put("message", message);
            result.put("count", 1);
        }

        return result;
    }

    private void saveNotification(String notifiId, String message, long createdDate) {
        try {
            String notifi = storageApi.getItem("notification");
            JSONObject notifications = new JSONObject();
            if (notifi != null) {
                notifications = new JSONObject(notifi);
            }

            if(notifications.has(notifiId)) {
                // An equal createdDate is taken as the same message delivered again. The entry is
                // left unchanged but the map is still written back.
                if (notifications.getJSONObject(notifiId).getLong("createdDate") != createdDate) {
                    String oldMessage = notifications.getJSONObject(notifiId).getString("message");
                    Integer count =  notifications.getJSONObject(notifiId).getInt("count");
                    String newMessage = oldMessage + "\n" + message;
                    int length = newMessage.split("\n").length;
                    // once the history reaches six lines, drop the oldest ones and keep the last five
                    String newerMessage = length >= 6 ? newMessage.split("\n", length - 4)[length - 5] : newMessage;
                    notifications.getJSONObject(notifiId).put("message", newerMessage);
                    notifications.getJSONObject(notifiId).put("count", count + 1);
                    notifications.getJSONObject(notifiId).put("createdDate", createdDate);
                }
            } else {
                JSONObject notification = new JSONObject();
                notification.put("id", notifiId);
                notification.put("message", message);
                notification.put("count", 1);
                notification.put("createdDate", createdDate);
                notifications.put(notifiId, notification);
            }

            // The whole map, including entries for other threads, is serialised back under the
            // same key.
            storageApi.setItem("notification", notifications.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void removeNotification(String id) throws JSONException {
        // When no history is stored, nothing is done. Removing an absent id from a stored map
        // still rewrites it unchanged.
        String notifi = storageApi.getItem("notification");

        if (notifi != null) {
            JSONObject notifications = new JSONObject(notifi);
            notifications.remove(id);
            storageApi.setItem("notification", notifications.toString());
        }
    }

    /**
     * Content with the marker must contain a space. The second space-separated token is returned:
     * "&lt;quote&gt;x y" gives "y".
     */
    private String getContentMessageQuote(String contentMessage) {
        if (contentMessage.indexOf(DEFAULT_ENCODE_OPEN_QUOTE) != -1) {
            String[] dataSplit = contentMessage.split(" ");
            return dataSplit[1];
        } else {
            return contentMessage;
        }
    }

    /**
     * Builds a preview line from thread and message JSON: the last message's content after quote
     * handling, prefixed with the sender's account and ": " for group threads, e.g. "user1: hi".
     */
    private String getMessage(JSONObject thread, JSONObject lastMessage, JSONObject sender) throws JSONException {
        String typeMessage = thread.getJSONObject("data").getString("type");
        String contentMessage = lastMessage.getJSONObject("data").getString("content");
        contentMessage = getContentMessageQuote(contentMessage);
        String account = sender.getString("account");

        if (typeMessage.equals("group")) {
            return account + ": " + contentMessage;
        }

        return contentMessage;
    }
}
