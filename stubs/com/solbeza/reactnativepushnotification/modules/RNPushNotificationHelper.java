/*
 * Stand-in for the push-notification module's helper class, which can't be had under this
 * package: the members the project's helpers call. See the README.
 */
package com.solbeza.reactnativepushnotification.modules;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

/** Shows and clears the app's notifications. */
public class RNPushNotificationHelper {
    private final Application context;

    public RNPushNotificationHelper(Application context) {
        this.context = context;
    }

    public void clearNotification(int notificationID) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationID);
    }
}
