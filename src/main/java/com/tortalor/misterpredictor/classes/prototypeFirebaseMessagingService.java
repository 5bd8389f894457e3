/*
 * Turns each incoming Firebase data message into a system notification that opens mainActivity
 * when tapped. onMessageReceived passes the message's data map to sendNotification. That method
 * lets the title, body and type keys override built-in defaults, builds the notification and posts
 * it. getNotificationIcon picks the small icon by API level and, as a side effect, sets the accent
 * color on the same builder.
 */
package com.tortalor.misterpredictor.classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.mainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class prototypeFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Only the data payload is read; any notification payload on the message is not used here.
    Map<String, String> data = remoteMessage.getData();
    sendNotification(data);
  }

  private void sendNotification(Map<String, String> data) {
    String title = "MisterPredictor";
    String body = "PushNotification";
    String type = "info";

    //process data
    for(Map.Entry<String, String> entry : data.entrySet()) {
      // Keys other than title, body and type are ignored, and a missing key keeps its default, so
      // an empty map shows the default title and body.
      switch(entry.getKey()) {
        case "title":
          title = entry.getValue();
          break;
        case "body":
          body = entry.getValue();
          break;
        case "type":
          type = entry.getValue();
          break;
      }
    }

    Intent intent = new Intent(this, mainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT);

    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
    notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder))
      .setContentTitle(title)
      .setContentText(body)
      .setAutoCancel(true)
      .setSound(defaultSoundUri)
      .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // The notification id is fixed at 0, so each new message replaces the one already shown
    // instead of adding another.
    notificationManager.notify(0, notificationBuilder.build());
  }

  private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
    int identifier;

    // The color is set on the builder passed in, so this must run before build(); below API 21
    // only the other drawable is chosen.
    if (Build.VERSION.SDK_INT >= 21) {
      notificationBuilder.setColor(Color.parseColor("#1A2A32"));
      //transparent logo
      identifier = R.drawable.app_icon;
    }
    else{
      identifier = R.drawable.app_icon_tmp;
    }

    return identifier;
  }
}
