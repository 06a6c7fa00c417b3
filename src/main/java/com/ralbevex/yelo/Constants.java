/*
 * Shared key strings and numeric codes, used as intent extra keys and push payload keys. Classes
 * implement this interface so they can use the names unqualified.
 */
package com.ralbevex.yelo;

public interface Constants {

    String MYPREF = "MyPref";

    /**
     * These codes are matched in MyFirebaseMessagingService.getNotificationSound, where 0 has no
     * case and, like 1, yields the default sound.
     */
    int NOTIFICATION_SOUND = 0;
    int NOTIFICATION_SOUND1 = 1;
    int NOTIFICATION_SOUND2 = 2;
    int NOTIFICATION_SOUND3 = 3;
    int NOTIFICATION_SOUND4 = 4;
    int NOTIFICATION_SOUND5 = 5;
    int NOTIFICATION_SOUND6 = 6;
    int NOTIFICATION_SOUND7 = 7;
    int NOTIFICATION_SOUND8 = 8;
    int NOTIFICATION_SOUND9 = 9;
    int NOTIFICATION_SOUND10 = 10;

    String ACCESSTOKEN_URL = "ACCESSTOKEN_URL";
    String ACCESS_TOKEN = "ACCESS_TOKEN";
    String MARKETPLACE_USERID = "MARKETPLACE_USERID";
    String USER_ID = "USER_ID";
    String USER_TYPE = "USER_TYPE";
    String TRACK_URL = "TRACK_URL";
    String ORDER_ID = "ORDER_ID";
    String IS_SHOW_ANNOUNCEMENTS_SECTION = "IS_SHOW_ANNOUNCEMENTS_SECTION";

    String DEVICE_ID = "DEVICE_ID";
    String DEVICE_TOKEN = "DEVICE_TOKEN";

    /**
     * Compared case-insensitively with the push_source value to choose the JSON message path in
     * the messaging service.
     */
    String FUGU = "FUGU";
    String PUSH_SOURCE = "push_source";
    String IS_ANNOUNCEMENT_PUSH = "is_announcement_push";
    String MESSAGE = "message";
    String TITLE = "title";
    String CUSTOM_ATTRIBUTES = "custom_attributes";
    String IMAGE = "image";
    String IMAGE_URL = "image_url";
    String TEXT = "text";

    String FROM_PUSH = "FROM_PUSH";
}
