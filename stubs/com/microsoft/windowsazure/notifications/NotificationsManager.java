// Stand-in for the Azure notifications manager (com.microsoft.windowsazure.notifications.NotificationsManager).
// handleNotifications() remembers the handler class name in the SharedPreferences file
// "notifications_manager" (key "handlerClass"), so NotificationsBroadcastReceiver finds it in a later process.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {

    static final String PREFS_NAME = "notifications_manager";
    static final String KEY_HANDLER_CLASS = "handlerClass";

    public static void handleNotifications(Context context, String senderId,
                                           Class<? extends NotificationsHandler> handlerClass) {
        context.getSharedPreferences(PREFS_NAME, 0).edit()
                .putString(KEY_HANDLER_CLASS, handlerClass.getName())
                .commit();
    }
}
