/*
 * Receives push messages through the Azure Notification Hubs handler and turns each one into a
 * system notification plus a toast. onReceive stores the context in a field and reads three string
 * extras. sendNotification then uses that stored context. The tap action is a view intent when a
 * link is given, otherwise the main activity. All notifications share one fixed id.
 */
package de.jaldezo.fooboowall;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class MyHandler extends NotificationsHandler {
	Context ctx;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	/**
	 * Reusing one id means each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
		
	
	@Override
	public void onReceive(Context context, Bundle bundle) {
		// sendNotification reads ctx, so it must be set here before that call.
		ctx = context;
		 // getString returns null for a missing key, so msg and linkMessage may be null.
		 String nhMessage = bundle.getString("msg");
		 String linkMessage = bundle.getString("link");
		 String recipeOfTheDay = bundle.getString("recipeOfTheDay");
		 
		 sendNotification(nhMessage, linkMessage, recipeOfTheDay);
	}

    private void sendNotification(String msg, String linkMessage, String recipeOfTheDay) {
         mNotificationManager = (NotificationManager)
        		 ctx.getSystemService(Context.NOTIFICATION_SERVICE);
         
       String contentTitle = "JALDEZO";
        PendingIntent contentIntent;    
        // Open the link if one was sent, otherwise the main activity
        if (linkMessage != null && linkMessage.length() > 0 )  {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(linkMessage));
            // A view intent is built from the parsed link, so a link with no app to handle it
            // fails only when tapped.
            contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        }
        else {       	
        	contentIntent = PendingIntent.getActivity(ctx, 0,
                    new Intent(ctx, ActMain.class), 0);
        }
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
        		.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(contentTitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Posting with the same id updates an already-shown notification in place.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        
        ///Toast notification
        // A toast is shown as well, with the same msg text.
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        // A toast needs a looper thread, so this call depends on the handler running on one.
        toast.show();
    }
}
