/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification that
 * reopens MainActivity with a FROM_PUSH extra. Messages whose push_source is FUGU carry a JSON
 * string in the message field, which is parsed for title, text, an announcement marker and an
 * optional nested image URL before sendHippoPush posts on one shared channel. Other messages go to
 * sendNotification, which reads title, text, picture and a numeric sound code directly from the
 * data map. Both paths download the optional image during the call and post under a random id.
 */
package com.ralbevex.yelo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements Constants {

    private static final String TAG = "MyFMService";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    public static final String FCM_PARAM = "picture";
    public static final String SOUND = "sound";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "FCM remoteMessage " + remoteMessage);
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM ListingData Message: " + remoteMessage.getData());

        Map<String, String> data = remoteMessage.getData();
        // requireNonNull throws when the key is present but maps to null, instead of calling
        // equalsIgnoreCase on null.
        if (remoteMessage.getData().containsKey(PUSH_SOURCE)
                && Objects.requireNonNull(remoteMessage.getData().get(PUSH_SOURCE)).equalsIgnoreCase(FUGU)) {

            JSONObject jsonObject = null;
            try {
                // Only malformed JSON is caught here: it is logged and the message is dropped with
                // no notification.
                jsonObject = new JSONObject(Objects.requireNonNull(remoteMessage.getData().get(MESSAGE)));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {
                String isAnnouncementPush;
                // Only the presence of the key matters, not its value; the result travels on as
                // the string "1" or "0".
                if (jsonObject.has(IS_ANNOUNCEMENT_PUSH)) {
                    isAnnouncementPush = "1";
                } else {
                    isAnnouncementPush = "0";
                }

                // custom_attributes and image hold JSON as strings, so each level is read with
                // getString and parsed again, once for this check and again for the extraction
                // below.
                if (jsonObject.has(CUSTOM_ATTRIBUTES)
                        && new JSONObject(jsonObject.getString(CUSTOM_ATTRIBUTES)).has(IMAGE)
                        && new JSONObject(new JSONObject(jsonObject.getString(CUSTOM_ATTRIBUTES)).getString(IMAGE)).has(IMAGE_URL)) {

                    String imageUrlFugu = new JSONObject(new JSONObject(jsonObject.getString(CUSTOM_ATTRIBUTES)).getString(IMAGE)).getString(IMAGE_URL);
                    sendHippoPush(jsonObject.getString(TITLE), jsonObject.getString(MESSAGE), isAnnouncementPush, imageUrlFugu);
                } else {
                    sendHippoPush(jsonObject.getString(TITLE), jsonObject.getString(MESSAGE), isAnnouncementPush, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sendNotification(data);
        }
    }

    /**
     * Posts on the channel named by R.string.notification_channel_id; an empty imageUrlFugu skips
     * the big picture.
     */
    private void sendHippoPush(String title, String textMsg, String isAnnouncementPush, String imageUrlFugu) {
        Intent intent = new Intent(this, MainActivity.class);

        // Only announcement pushes carry this extra, which MainActivity then reads as 1; other
        // pushes leave it absent, so MainActivity reads -1.
        if (isAnnouncementPush.equals("1")) {
            intent.putExtra(IS_SHOW_ANNOUNCEMENTS_SECTION, 1);
        }

        intent.putExtra(FROM_PUSH, 1);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
        // PendingIntent, so the extras of the newest notification replace those of earlier ones
        // still shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                getString(R.string.notification_channel_id));

        if (!TextUtils.isEmpty(title)) {
            notificationBuilder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(textMsg)) {
            notificationBuilder.setContentText(textMsg);
        }


        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setColor(getColor(R.color.colorAccent));
        notificationBuilder.setLights(Color.RED, 1000, 300);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notif);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (imageUrlFugu != null && !"".equals(imageUrlFugu)) {
            Bitmap mIcon = null;
            // The download happens inside this call, so posting waits for it; on IOException the
            // notification is still posted, just without the big picture.
            try (InputStream in = new URL(imageUrlFugu).openConnection().getInputStream()) {
                mIcon = BitmapFactory.decodeStream(in);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mIcon).setSummaryText(textMsg));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Notification channels exist only from Android 8.0 (API 26); on older versions the
        // builder's lights and vibration settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESC);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        // nextInt(8779) yields 0 to 8778, so ids range from 1222 to 10000; two notifications that
        // draw the same id replace each other.
        notificationManager.notify(new Random().nextInt(8779) + 1222, notificationBuilder.build());
    }

    /**
     * Builds a notification from flat data keys (title, text, picture, sound), with the sound
     * resource chosen by a numeric code.
     */
    private void sendNotification(Map<String, String> data) {

        Bundle bundle = new Bundle();
        // The picture value goes into the launch intent's extras as well as into the big picture
        // below.
        bundle.putString(FCM_PARAM, data.get(FCM_PARAM));

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(FROM_PUSH, 1);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A missing or non-numeric sound value makes Integer.parseInt throw before anything is
        // posted. The URI names a raw resource by its numeric id; e.g. code 3 resolves to
        // R.raw.noti3.
        Uri defaultSoundUri = Uri.parse("android.resource://com.ralbevex.yelo/" + getNotificationSound(Integer.parseInt(data
                .get(SOUND))));
        // A new channel per notification, so each one can carry its own sound
        String channelId = String.valueOf(System.currentTimeMillis());
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                channelId);

        if (!TextUtils.isEmpty(data.get(TITLE))) {
            notificationBuilder.setContentTitle(data.get(TITLE));
        }
        if (!TextUtils.isEmpty(data.get(TEXT))) {
            notificationBuilder.setContentText(data.get(TEXT));
        }


        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setColor(getColor(R.color.colorAccent));
        notificationBuilder.setLights(Color.RED, 1000, 300);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notif);


        try {
            String imgUrl = data.get(FCM_PARAM);
            Bitmap mIcon = null;
            // The stream is closed before the style is set; an IOException skips the style but the
            // notification is still posted.
            if (imgUrl != null && !"".equals(imgUrl)) {
                try (InputStream in = new URL(imgUrl).openConnection().getInputStream()) {
                    mIcon = BitmapFactory.decodeStream(in);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mIcon).setSummaryText(data.get(TEXT)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel(channelId,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESC);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            // From Android 8.0 a channel's sound, not the builder's, is played, which is why the
            // channel gets the same URI.
            channel.setSound(defaultSoundUri, audioAttributes);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }


        notificationManager.notify(new Random().nextInt(8779) + 1222, notificationBuilder.build());
    }

    /**
     * Maps a sound code to a raw resource id: 2 to 9 pick noti2 to noti9 and 10 picks alert, while
     * 1 and every value without a case, such as 0, 11 or a negative number, return R.raw.notif.
     */
    public static int getNotificationSound(int i) {
        int soundResId = R.raw.notif;
        switch (i) {
            case NOTIFICATION_SOUND1:
                break;
            case NOTIFICATION_SOUND2:
                soundResId = R.raw.noti2;
                break;
            case NOTIFICATION_SOUND3:
                soundResId = R.raw.noti3;
                break;
            case NOTIFICATION_SOUND4:
                soundResId = R.raw.noti4;
                break;
            case NOTIFICATION_SOUND5:
                soundResId = R.raw.noti5;
                break;
            case NOTIFICATION_SOUND6:
                soundResId = R.raw.noti6;
                break;
            case NOTIFICATION_SOUND7:
                soundResId = R.raw.noti7;
                break;
            case NOTIFICATION_SOUND8:
                soundResId = R.raw.noti8;
                break;
            case NOTIFICATION_SOUND9:
                soundResId = R.raw.noti9;
                break;
            case NOTIFICATION_SOUND10:
                soundResId = R.raw.alert;
                break;

        }

        return soundResId;
    }
}
