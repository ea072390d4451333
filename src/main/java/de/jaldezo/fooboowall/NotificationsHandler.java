/*
 * Turns an incoming push bundle into a system notification plus a toast. onReceive keeps the
 * context in ctx and pulls the msg, link and postid strings from the bundle. sendNotification then
 * picks where a tap leads: a non-empty link opens with ACTION_VIEW, otherwise a non-empty postid
 * opens ActPost for that post, otherwise ActMain opens. The same msg serves as the short text, the
 * expanded big text and the toast.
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


public class NotificationsHandler extends com.microsoft.windowsazure.notifications.NotificationsHandler {
	Context ctx;
    NotificationCompat.Builder builder;
    
    private NotificationManager mNotificationManager;
    
    @Override
    public void onReceive(Context context, Bundle bundle) {
        // ctx must be set before sendNotification runs, because that method reads it for the
        // system service, the intents and the builder.
        ctx = context;
        String nhMessage = bundle.getString("msg");
        String linkMessage = bundle.getString("link");
        String postID = bundle.getString("postid");
        sendNotification(nhMessage, linkMessage, postID);
    }
    
    private void sendNotification(String msg, String linkMessage, String postID) {
    	
        mNotificationManager = (NotificationManager)
              ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
              
		Intent intent;
		PendingIntent contentIntent;

        // The link wins over the post id when both are present; null and empty strings both count
        // as absent.
        if(linkMessage != null && linkMessage.length() > 0){
    		intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(linkMessage));
    		// Request code 0 with FLAG_UPDATE_CURRENT means a matching PendingIntent that already
    		// exists gets its extras replaced by this newer one.
    		contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0|PendingIntent.FLAG_UPDATE_CURRENT);
        }else if(postID != null && postID.length() > 0){
    		 // The post id arrives as a string, so it is parsed and stored as an int extra under
    		 // _postId, next to the isNotificationClick flag.
    		 int post_ID = Integer.parseInt(postID);
    		 intent = new Intent(ctx, ActPost.class);
   		     Bundle b = new Bundle();
   		     b.putInt("_postId", post_ID);
   		     b.putBoolean("isNotificationClick", true);
   		     intent.putExtras(b);
   		     contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0|PendingIntent.FLAG_UPDATE_CURRENT);   
        } else{
	    	 intent = new Intent(ctx, ActMain.class);
	         contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0|PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        

        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(ctx);
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true);
        
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_msg);
        
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg));
        	        	 
              mBuilder.setContentTitle("JALDEZO"); 
              mBuilder.setContentText(msg); 
              
              mBuilder.setContentIntent(contentIntent);

              
              // A fixed id makes each new message replace the previous notification instead of
              // stacking another.
              final int notificationId = 28827;
              mNotificationManager.notify(notificationId, mBuilder.build());           
              
              Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
              toast.show();
    	    }        
}
