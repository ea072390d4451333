// Stand-in for the Azure notifications receiver
// (com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver). For an arriving push it
// creates the handler class registered by NotificationsManager.handleNotifications and hands it the
// intent's extras. Without a registered handler the push is dropped.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = context.getSharedPreferences(NotificationsManager.PREFS_NAME, 0)
                .getString(NotificationsManager.KEY_HANDLER_CLASS, null);
        if (className == null) {
            Log.w("NotificationsReceiver", "no handler registered");
            return;
        }
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(className).newInstance();
            handler.onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsReceiver", "handler " + className, e);
        }
    }
}
