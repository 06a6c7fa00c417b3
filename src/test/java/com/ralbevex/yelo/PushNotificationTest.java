/*
 * Feeds MyFirebaseMessagingService the message intents that FCM would deliver and reads back what
 * it posted through Robolectric's NotificationManager. Two shapes are covered. A chat push is
 * marked by push_source with a JSON message and is posted on the app's default channel. A plain
 * data push has title, text, sound and picture extras and is posted on its own channel, whose
 * sound follows the sound code. Both are expected to show the picture in BigPictureStyle, open
 * MainActivity with FROM_PUSH on tap, and leave the picture file closed.
 */
package com.ralbevex.yelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message as FCM does: the MESSAGING_EVENT intent, its data as extras. */
    private List<Notification> deliver(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras come in key and value pairs, so an odd number of arguments would index past the
        // end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand hands the intent to the service as the system would; the returned list
        // holds every notification posted so far in this test.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    private File picture;

    private String pictureUrl() throws Exception {
        // Writes a real 4 by 4 PNG to disk and returns it as a file: URI, so loading the picture
        // needs no network; the file is kept for the open-handle check.
        picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture.toURI().toString();
    }

    /** True while this process still holds the file open, as /proc/self/fd lists it. */
    private static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd links to an open file, and canonical paths resolve those
        // links so they can be compared.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatPushPostsItsNotificationOpeningTheStartScreen() throws Exception {
        String message = "{\"title\":\"New chat\",\"message\":\"Hello there\",\"is_announcement_push\":false,"
                + "\"custom_attributes\":{\"image\":{\"image_url\":\"" + pictureUrl() + "\"}}}";
        List<Notification> posted = deliver("push_source", "fugu", "message", message);

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New chat", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello there", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        assertTrue(notification.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigPictureStyle"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra(Constants.FROM_PUSH, 0));
        assertEquals(1, tap.getIntExtra(Constants.IS_SHOW_ANNOUNCEMENTS_SECTION, 0));
        // The service must have closed the stream it read the picture through.
        assertFalse(isOpen(picture));
    }

    @Test
    public void chatPushWhoseMessageIsNotJsonPostsNothing() {
        // A message that cannot be parsed must post no notification, and it must not throw out of
        // the service.
        assertTrue(deliver("push_source", "FUGU", "message", "not json").isEmpty());
    }

    @Test
    public void dataPushPostsOnItsOwnChannelWithTheChosenSound() throws Exception {
        List<Notification> posted = deliver("title", "Order 1001", "text", "New order", "sound", "3",
                "picture", pictureUrl());

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Order 1001", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sound code 3 selects R.raw.noti3, and the channel stores it as an android.resource URI
        // built from the package name and the resource id.
        assertNotEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        assertEquals("android.resource://com.ralbevex.yelo/" + R.raw.noti3,
                manager.getNotificationChannel(notification.getChannelId()).getSound().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra(Constants.FROM_PUSH, 0));
        // Unlike the chat push, this tap intent carries no announcements extra.
        assertFalse(tap.hasExtra(Constants.IS_SHOW_ANNOUNCEMENTS_SECTION));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigPictureStyle"));
        assertFalse(isOpen(picture));
    }

    @Test
    public void soundCodesMapToTheirRawSounds() {
        assertEquals(R.raw.notif, MyFirebaseMessagingService.getNotificationSound(0));
        assertEquals(R.raw.notif, MyFirebaseMessagingService.getNotificationSound(1));
        assertEquals(R.raw.alert, MyFirebaseMessagingService.getNotificationSound(10));
        assertEquals(R.raw.notif, MyFirebaseMessagingService.getNotificationSound(11));
    }
}
