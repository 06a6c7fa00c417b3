/*
 * Hosts the merchant web panel in a WebView with JavaScript enabled and lets the page open the
 * print screen. onCreate derives the panel address from the API base URL, adds the device token,
 * device id and announcement flag from the starting intent as query parameters, and registers
 * PrintBridge under the name Android. The page's printOrder call packs its five strings into an
 * intent for PrintActivity.
 */
package com.ralbevex.yelo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbevex.yelo.retrofit2.RestClient;

/**
 * Shows the merchant's web panel, which lives at the root of the API's host. The page opens the
 * print screen for an order through the "Android" JavaScript interface.
 */
public class WebActivity extends AppCompatActivity implements Constants {
    WebView webview;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links the page follows would open outside the app instead of in
        // this WebView.
        webview.setWebViewClient(new WebViewClient());
        webview.addJavascriptInterface(new PrintBridge(), "Android");

        Intent intent = getIntent();
        String panelUrl = RestClient.getBaseUrl().replaceFirst("api/?$", "");
        // A missing flag extra is sent as show_announcements=0, and Uri.Builder encodes each
        // value.
        webview.loadUrl(Uri.parse(panelUrl).buildUpon()
                .appendQueryParameter("device_token", intent.getStringExtra(DEVICE_TOKEN))
                .appendQueryParameter("device_id", intent.getStringExtra(DEVICE_ID))
                .appendQueryParameter("show_announcements",
                        String.valueOf(intent.getIntExtra(IS_SHOW_ANNOUNCEMENTS_SECTION, 0)))
                .build().toString());
    }

    /**
     * What the web panel calls.
     */
    public class PrintBridge {
        /**
         * Only methods carrying this annotation can be called from the page, and the WebView calls
         * them off the main thread.
         */
        @JavascriptInterface
        public void printOrder(String orderId, String accessToken, String marketplaceUserId,
                               String userId, String userType) {
            Intent intent = new Intent(WebActivity.this, PrintActivity.class);
            intent.putExtra(ORDER_ID, orderId);
            intent.putExtra(ACCESS_TOKEN, accessToken);
            intent.putExtra(MARKETPLACE_USERID, marketplaceUserId);
            intent.putExtra(USER_ID, userId);
            intent.putExtra(USER_TYPE, userType);
            startActivity(intent);
        }
    }
}
