/*
 * Handles incoming Firebase data messages by reading the message_id, type and message entries from
 * the payload. When all three are present and non-empty it posts a system notification whose tap
 * opens Loading with those values as extras; otherwise the message is only logged. On Android O
 * and later the notification goes through a high-importance channel created just before it is
 * posted, and older versions use NotificationCompat.
 */
package com.draneno.konnect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("onMessageReceived","onMessageReceived");
        Log.d("", "From: " + remoteMessage.getFrom());

        Log.d("", "Message data payload: " + remoteMessage.getData());

        // Each get returns null when the payload lacks that key, which the check below handles
        // together with empty strings.
        String id = remoteMessage.getData().get("message_id");
        String type = remoteMessage.getData().get("type");
        String message = remoteMessage.getData().get("message");

        Log.i("","onHandleIntent.message_id="+id);
        Log.i("","onHandleIntent.type="+type);
        Log.i("","onHandleIntentmessage="+message);

        if(id != null && ! id.equals("") && type != null && ! type.equals("") && message != null && ! message.equals(""))
        {
            sendNotification(id, type, message);
        }
    }

    /**
     * content serves both as an Intent extra and as the notification title; no body text is set.
     */
    private void sendNotification(String message_id,String message_type,String content) {

        NotificationManager notificationManager;

        notificationManager = ((NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE));

        // The Class extra carries a fixed marker string next to the three payload values so the
        // receiving activity can tell how it was launched.
        Intent i = new Intent(getApplicationContext(), Loading.class);
        i.putExtra("Class", "GcmIntentService");
        i.putExtra("id", message_id);
        i.putExtra("message_type", message_type);
        i.putExtra("content",content);
        // Casting milliseconds to int keeps only the low 32 bits, so the result may be negative;
        // it is used both as the PendingIntent request code and as the notification ID, so
        // notifications posted in different milliseconds neither replace each other nor cancel
        // each other's PendingIntent.
        int myID = (int) System.currentTimeMillis();

        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK clears
        // any existing task so Loading becomes its root.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Log.i("","onHandleIntent.push.2.4");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, myID, i, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = null;

        Log.i("","onHandleIntent.push.2.5");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("","onHandleIntent.push.2.6");
            // Create the NotificationChannel
            String namechannel = getString(R.string.app_name);
            int importancechannel = NotificationManager.IMPORTANCE_HIGH;
            // Calling createNotificationChannel again with an existing channel ID does not create
            // a second channel.
            String CHANNEL_ID = "HeathyMind_City";
            NotificationChannel channelpush = new NotificationChannel(CHANNEL_ID, namechannel, importancechannel);
            Log.i("","onHandleIntent.push.2.7");
            notificationManager.createNotificationChannel(channelpush);
            Notification.Builder ob =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setAutoCancel(true)
                            .setContentTitle(content)
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setSmallIcon(R.drawable.icon)
                            .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap())
                            .setChannelId(CHANNEL_ID);
            notification = ob.build();
            Log.i("","onHandleIntent.push.2.8");
        }
        else
        {
            Log.i("","onHandleIntent.push.2.9");
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(content)
                    .setContentIntent(pendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap());

            notification = notificationBuilder.build();
            Log.i("","onHandleIntent.push.2.10");
        }

        Log.i("","onHandleIntent.push.4");
        notificationManager.notify(myID, notification);
        Log.i("","onHandleIntent.push.5");
    }
}
