package com.ralbevex.yelo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.braratia.sunmiprinterutill.PrintMe;
import com.ralbevex.yelo.retrofit2.RestClient;

import java.time.Duration;
import java.util.Random;

import merchantapi.MerchantApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import woyou.aidlservice.jiuiv5.PaperPrinterService;

/**
 * The app's start, not a test: does the Android host's part under Robolectric. It starts the
 * merchant API stand-in, registers the Sunmi printer stand-in, launches MainActivity, runs the
 * main looper past the hand-off and prints the screen that shows. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MerchantApiServer api = new MerchantApiServer();
        System.setProperty(RestClient.BASE_URL_PROPERTY, api.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // the device's id, which the system gives every device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PrintMe.SERVICE_ACTION).setPackage(PrintMe.SERVICE_PACKAGE),
                new ComponentName(PrintMe.SERVICE_PACKAGE, PaperPrinterService.class.getName()),
                Robolectric.buildService(PaperPrinterService.class).create().get().onBind(null));

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        WebView webview = screen.findViewById(R.id.webview);
        System.out.println("Loaded: " + (webview == null ? "-" : shadowOf(webview).getLastLoadedUrl()));
        api.stop();
    }
}
