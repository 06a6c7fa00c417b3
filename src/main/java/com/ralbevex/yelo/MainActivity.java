/*
 * Launch screen that gathers the Firebase Cloud Messaging token, the device's ANDROID_ID and any
 * push-related extras, then opens WebActivity with them and finishes. Navigation is scheduled only
 * after a successful token fetch, 3 seconds later normally or 100 ms later when the screen was
 * started from a notification. A failed fetch instead shows a toast and closes the screen.
 */
package com.ralbevex.yelo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements Constants {
    /**
     * Created while the activity is constructed on the main thread, so the delayed launch runs on
     * the UI thread.
     */
    private Handler mWaitHandler = new Handler();
    private String token;
    private String deviceId;

    private static final int DELAY = 3000;
    private static final int DELAY_PUSH = 100;
    /**
     * Static, so the value outlives this instance; it is reassigned on every successful token
     * fetch before use.
     */
    private static int currentDelay = DELAY;

    private int isShowAnnouncementSection = 0;
    private int fromPush = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        readDeviceId();

        // When extras exist, a missing key yields -1 rather than the field default 0; e.g. a
        // notification from sendNotification carries FROM_PUSH 1 but no announcement flag, so
        // isShowAnnouncementSection becomes -1.
        Bundle bundle = Objects.requireNonNull(getIntent()).getExtras();
        if (bundle != null) {
            isShowAnnouncementSection = bundle.getInt(IS_SHOW_ANNOUNCEMENTS_SECTION, -1);
            fromPush = bundle.getInt(FROM_PUSH, -1);
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the token field holds the error message and no navigation is
                        // scheduled here; closing the screen is left to the failure listener
                        // registered below.
                        if (!task.isSuccessful()) {
                            token = task.getException().getMessage();
                            Log.w("FCM TOKEN Failed", task.getException());
                        } else {
                            token = task.getResult();

                            // Open the web screen almost at once when started from a notification
                            if (fromPush == 1) {
                                currentDelay = DELAY_PUSH;
                            } else
                                currentDelay = DELAY;

                            // The task reads token, deviceId and the announcement flag when it
                            // runs and passes them as extras; finish removes this screen from the
                            // back stack.
                            mWaitHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                                        intent.putExtra(DEVICE_TOKEN, token);
                                        intent.putExtra(IS_SHOW_ANNOUNCEMENTS_SECTION, isShowAnnouncementSection);
                                        intent.putExtra(DEVICE_ID, deviceId);
                                        startActivity(intent);
                                        finish();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, currentDelay);
                        }

                    }
                });

        // A second getToken call whose failure listener only shows the toast and closes the
        // activity.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(MainActivity.this, "Please restart app.Your internet connection seems to be unstable.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void readDeviceId() {

        deviceId = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
