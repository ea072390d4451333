package de.jaldezo.fooboowall;

import android.app.Application;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The application: holds the shared image loader, logs the tracking hits and registers the device
 * for pushes.
 */
public class GlobalApplicationState extends Application {

    /**
     * Project number of the push sender; the hub registration uses it as the GCM sender id.
     */
    public static final String SENDER_ID = "fooboowall-push";

    private TCImageLoader mTCImageLoader;

    public synchronized TCImageLoader getTCImageLoader() {
        if (mTCImageLoader == null) {
            mTCImageLoader = new TCImageLoader(this);
        }
        return mTCImageLoader;
    }

    /**
     * No analytics service is part of the app's build, so each hit goes to the log.
     */
    public void doTracking(String category, String action, String label) {
        Log.i("Tracking", "Event: " + category + " / " + action + " / " + label);
    }

    public void doTrackingScreen(String name) {
        Log.i("Tracking", "Screen: " + name);
    }

    /**
     * Registers the push handler and subscribes the device with the tags of the stored login: a
     * logged-in user gets the tag "user_<id>", a logged-out device none.
     */
    public void registerForNotifications() {
        NotificationsManager.handleNotifications(this, SENDER_ID, NotificationsHandler.class);

        Set<String> tags = new HashSet<String>();
        String userID = new DB(this).getLoginCredentials()[0];
        if (userID != null && !userID.equals("") && !userID.equals("0")) {
            tags.add("user_" + userID);
        }
        new Notifications(this, SENDER_ID).storeCategoriesAndSubscribe(tags);
    }
}
