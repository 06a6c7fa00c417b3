/*
 * Stand-in for Firebase Cloud Messaging's client, whose token comes from Google's servers and
 * can't be had here. getToken() answers a real Task with a token made once per run, or, after a
 * test's own call to setOffline(true), fails as an offline device does.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    private static volatile boolean offline;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public static void setOffline(boolean isOffline) {
        offline = isOffline;
    }

    public Task<String> getToken() {
        return offline ? Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"))
                : Tasks.forResult(TOKEN);
    }
}
