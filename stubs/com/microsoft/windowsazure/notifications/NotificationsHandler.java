// Stand-in for the Azure notifications handler base class
// (com.microsoft.windowsazure.notifications.NotificationsHandler). Subclasses override onReceive.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
