/*
 * Keeps the user's chosen categories in private shared preferences and registers the device for
 * push messages with GCM and an Azure Notification Hub, using those categories as tags.
 * storeCategoriesAndSubscribe writes the set first and then subscribes. retrieveCategories reads
 * the set back, so a caller can subscribe again later with the same set. Registration runs on an
 * AsyncTask because both register calls do network work, and it relies on the constructor having
 * built gcm and hub.
 */
package de.jaldezo.fooboowall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.util.HashSet;
import java.util.Set;

public class Notifications {

    /**
     * Preference file name shared by the store and retrieve methods; both also use the same key
     * "categories", so the two must stay in step.
     */
    private static final String PREFS_NAME = "jaldezoWallCategories";

    // NotificationHub client connection.
    private NotificationHub hub;
    private String senderId;
    private GoogleCloudMessaging gcm;
    private Context context;

    public Notifications(Context context, String senderId) {
        this.context =  context;
        this.senderId = senderId;
        this.gcm = GoogleCloudMessaging.getInstance(context);
        this.hub = new NotificationHub("fooboowall", "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY", context);
    }

    public void storeCategoriesAndSubscribe(Set<String> categories) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously before subscribing, so the stored set is saved even if
        // registration later fails.
        settings.edit().putStringSet("categories", categories).commit();

        subscribeToCategories(categories);
    }

    public Set<String> retrieveCategories() {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // When nothing has been stored yet, a new empty set comes back rather than null.
        return settings.getStringSet("categories", new HashSet<String>());
    }

    public void subscribeToCategories(final Set<String> categories) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Each call asks GCM for a registration id and passes it to the hub with the
                    // categories as a String array; an empty set gives an empty tag array.
                    String regid = gcm.register(senderId);
                    hub.register(regid, categories.toArray(new String[categories.size()]));
                } catch (Exception e) {
                    Log.e("MainActivity", "Failed to register - " + e.getMessage());
                    // Returning the exception as the result is how onPostExecute tells failure
                    // from success, since the success path returns null.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A failed registration was logged in doInBackground.
                if (result != null) {
                    return;
                }
                String message = "Subscribed for categories: " + categories.toString();
                Log.w("Subscription", message);
            }
        }.execute(null, null, null);
    }
}
