/*
 * Builds and posts the system notification for a push. The two-argument notify reads the text from
 * the payload, honours skipNotification and then calls the three-argument form, which handlers
 * also call directly with their own text. That form applies the per-type user preference, picks a
 * notification id and makes a tap open HomeActivity with the payload. It also rate-limits the
 * sound through the shared lastReceiveTime.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.commons.util.Const;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.util.Pref;

import java.util.Date;
import java.util.Map;

public class Notifier {

    /**
     * Time of the last posted notification, shared by every call in the process; it decides
     * whether the next notification plays a sound.
     */
    private static Date lastReceiveTime;

    public static void notify(Context context, RemoteMessage message) {
        Map<String, String > data = message.getData();

        String skipNotification = data.get(GcmMsgKey.skipNotification);
        Log.d(Const.TAG, "skipNotification: " + skipNotification);
        // Only the exact string "true" suppresses the notification; a missing or other value goes
        // on, and an empty message text also posts nothing.
        if(!"true".equals(skipNotification)) {
            String messageDisplay = data.get(GcmMsgKey.message);
            Log.d(Const.TAG, "Message: " + messageDisplay);
            if(!TextUtils.isEmpty(messageDisplay)) {
                notify(context, message, messageDisplay);
            }
        }
    }

    public static void notify(Context context, RemoteMessage message, String messageDisplay) {
        Map<String, String > data = message.getData();

        // Types without a case below keep id 0 and notify unconditionally, since no preference is
        // read for them.
        int notificationId = 0;
        boolean isNotify = true;

        GcmMessageType messageType = GcmMessageType.lookup(data.get(GcmMsgKey.gcmMessageType));
        // Each type reads its own switch from Pref, defaulting to on. Accepted and rejected
        // proposals share one preference but use ids 3 and 4. A repeated id makes
        // NotificationManager replace the earlier notification of that type.
        switch(messageType) {
            case CHAT_MESSAGE: {
                isNotify = Pref.get(context, Pref.Key.CHAT_NOTIFICATION.name(), true);
                notificationId = 1;
                break;
            }
            case NEW_PROPOSAL: {
                isNotify = Pref.get(context, Pref.Key.PROPOSAL_NOTIFICATION.name(), true);
                notificationId = 2;
                break;
            }
            case PROPOSAL_ACCEPTED: {
                isNotify = Pref.get(context, Pref.Key.PROPOSAL_STATUS_NOTIFICATION.name(), true);
                notificationId = 3;
                break;
            }
            case PROPOSAL_REJECTED: {
                isNotify = Pref.get(context, Pref.Key.PROPOSAL_STATUS_NOTIFICATION.name(), true);
                notificationId = 4;
                break;
            }
        }

        if(isNotify) {
            Bundle bundle = new Bundle();
            // Every payload entry is copied as a string extra, so HomeActivity receives the full
            // payload when the notification is tapped.
            for(String key : data.keySet()) {
                bundle.putString(key, data.get(key));
            }

            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);

            // Using the id as the request code keeps one pending intent per type, and
            // FLAG_UPDATE_CURRENT gives it this message's extras. FLAG_ONE_SHOT lets it fire only
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.title_notification))
                    .setContentText(messageDisplay)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // Sound plays only when more than 5000 ms have passed since the previous notification.
            // For example, pushes at 0 s, 3 s and 9 s sound, stay silent (3000 ms gap), then sound
            // again (6000 ms gap).
            if (lastReceiveTime == null || (new Date().getTime() - lastReceiveTime.getTime()) > 5000) {
                notificationBuilder.setSound(defaultSoundUri);
            }
            // The time is updated even for silent notifications, so a steady burst of pushes less
            // than 5 s apart stays silent throughout.
            lastReceiveTime = new Date();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
