/*
 * Covers the start screen's hand-off and the web panel it opens. MainActivity gets a messaging
 * token and the device's ANDROID_ID, then waits 3000 ms, or 100 ms when started from a push. It
 * then starts WebActivity with both values and finishes; if it cannot get a token, it shows a
 * toast and finishes without starting anything. The web screen's loaded URL and its Android bridge
 * are checked against the intent extras.
 */
package com.ralbevex.yelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbevex.yelo.retrofit2.RestClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndWebScreenTest {
    /**
     * Written as the ANDROID_ID that the start screen reads.
     */
    private static final String DEVICE = "9774d56d682e549c";

    @Before
    public void setUp() {
        System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:8/api/");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void tearDown() {
        // Undoes the offline mode that the failed-token test sets, so later tests get a token
        // again.
        FirebaseMessaging.setOffline(false);
        System.clearProperty(RestClient.BASE_URL_PROPERTY);
    }

    /**
     * Checks the delay from both sides. Nothing is started at the delay minus 50 ms, and by the
     * delay plus 50 ms the screen is finishing and has started its next activity, which is
     * returned. For 3000 ms that means checks at 2950 ms and then at 3050 ms.
     */
    private Intent handOff(Intent start, long delay) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // setup() itself moves the clock a few ms past the moment the hand-off is scheduled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 50));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startScreenOpensWebScreenWithTokenAndDeviceIdAfterItsDelay() {
        Intent web = handOff(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 3000);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String token = web.getStringExtra(Constants.DEVICE_TOKEN);
        assertTrue(token.length() > 0);
        assertEquals(DEVICE, web.getStringExtra(Constants.DEVICE_ID));
        // The default of 9 tells a missing extra apart, so 0 means the start screen put the extra
        // with the value 0.
        assertEquals(0, web.getIntExtra(Constants.IS_SHOW_ANNOUNCEMENTS_SECTION, 9));

        WebActivity screen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webview = screen.findViewById(R.id.webview);
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        Uri loaded = Uri.parse(shadowOf(webview).getLastLoadedUrl());
        // Without its query, the URL is the host root, because the base URL's api/ was stripped.
        assertEquals("http://127.0.0.1:8/", loaded.buildUpon().clearQuery().build().toString());
        assertEquals(token, loaded.getQueryParameter("device_token"));
        assertEquals(DEVICE, loaded.getQueryParameter("device_id"));
        assertEquals("0", loaded.getQueryParameter("show_announcements"));
    }

    @Test
    public void startFromAnnouncementPushHandsOffAfter100msWithTheFlag() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constants.FROM_PUSH, 1).putExtra(Constants.IS_SHOW_ANNOUNCEMENTS_SECTION, 1);
        Intent web = handOff(start, 100);
        assertEquals(1, web.getIntExtra(Constants.IS_SHOW_ANNOUNCEMENTS_SECTION, 0));
    }

    @Test
    public void failedTokenShowsToastAndCloses() {
        FirebaseMessaging.setOffline(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Five seconds is well past the 3000 ms hand-off, so a start that still happened would
        // show up in the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Please restart app.Your internet connection seems to be unstable.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void webPanelOpensPrintScreenForAnOrder() throws Exception {
        // Built with no extras, because only the bridge is exercised here.
        WebActivity screen = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webview = screen.findViewById(R.id.webview);
        // The shadow returns the bridge as an Object, so printOrder is called by reflection with
        // the five strings the page would pass.
        Object bridge = shadowOf(webview).getJavascriptInterface("Android");
        assertNotNull(bridge);
        bridge.getClass().getMethod("printOrder", String.class, String.class, String.class,
                String.class, String.class).invoke(bridge, "1001", "tok", "77", "5", "MERCHANT");

        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("1001", print.getStringExtra(Constants.ORDER_ID));
        assertEquals("tok", print.getStringExtra(Constants.ACCESS_TOKEN));
        assertEquals("77", print.getStringExtra(Constants.MARKETPLACE_USERID));
        assertEquals("5", print.getStringExtra(Constants.USER_ID));
        assertEquals("MERCHANT", print.getStringExtra(Constants.USER_TYPE));
    }
}
