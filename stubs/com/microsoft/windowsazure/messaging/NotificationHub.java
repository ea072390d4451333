// Stand-in for the Azure Notification Hubs client (com.microsoft.windowsazure.messaging.NotificationHub).
// No hub service: register() records the registration where a run can read it back, in the
// SharedPreferences file "notification_hub": key "registrationId" (String) and key "tags" (string set).
// Each register() replaces the previous registration.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;

public class NotificationHub {

    public static final String PREFS_NAME = "notification_hub";

    private final Context context;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.context = context;
    }

    public void register(String registrationId, String... tags) throws Exception {
        context.getSharedPreferences(PREFS_NAME, 0).edit()
                .putString("registrationId", registrationId)
                .putStringSet("tags", new HashSet<String>(Arrays.asList(tags)))
                .commit();
    }
}
