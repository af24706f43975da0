/*
 * Turns incoming Firebase messages that carry a notification part into a system notification whose
 * tap opens the link found in the message's "body" data field. onMessageReceived passes the
 * notification's body, its title and that link to sendNotification. sendNotification builds a view
 * intent, wraps it in a PendingIntent and posts the notification with the app logo and the default
 * notification sound.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification part to show
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle(),remoteMessage.getData().get("body"));
        }
    }


    /**
     * The notification id is always 0, so each new message replaces the one shown before instead
     * of adding another.
     */
    private void sendNotification(String messageBody, String messagetitle, String htmls) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // A message without a "body" link opens nothing
        if (htmls != null) {
            intent.setData(Uri.parse(htmls));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logowafer);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logowafer)
                .setContentTitle(messagetitle)
                .setContentText(messageBody)
                .setAutoCancel(false).setLargeIcon(bitmap)
                .setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
