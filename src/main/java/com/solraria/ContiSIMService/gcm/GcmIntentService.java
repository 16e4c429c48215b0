/*
 * Handles incoming push messages on the IntentService worker thread. onHandleIntent first
 * classifies the message from the intent action and its message_type extra. It then posts a
 * notification for send errors and deleted-message reports, or logs the header extra for ordinary
 * messages. It always releases the wakeful intent at the end, whatever branch ran.
 */
package com.solraria.ContiSIMService.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.ContiSIMService.GcmBroadcastReceiver;
import com.solraria.ContiSIMService.hce.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@link android.app.IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(Log.VERBOSE, TAG, "onHandleIntent() Notification received");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);
        String messageType = null;
        // Only RECEIVE intents get a type, and a missing message_type extra is treated as an
        // ordinary message "gcm". For any other action messageType stays null, so no branch below
        // matches.
        if("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
        {
        	messageType = intent.getStringExtra("message_type");
            if(messageType == null) {
                messageType = "gcm";
            }
        }

        // With empty extras nothing is shown or logged, but the wakeful intent is still completed
        // below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Filter messages based on message type; other types are ignored.
            if ("send_error".equals(messageType)) {
                showNotification("Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                showNotification("Deleted messages on server: " + extras.toString());
            } else if ("gcm".equals(messageType)) {
                // For ordinary messages only the header extra is read; other payload fields are
                // ignored here.
                Logger.log(Log.INFO, TAG, "Received Header: " + extras.getString("header"));
            }
        }
        // Signal that the wakeful intent has been handled
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void showNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("GCM Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        // Fixed id 1 means each new notification replaces the previous one instead of stacking.
        mNotificationManager.notify(1, notificationBuilder.build());
    }
}
