/*
 * Drives PrintActivity under Robolectric against a local MerchantApiServer, whose address reaches
 * RestClient through the base-URL system property. The printer service binding is answered by an
 * IWoyouService.Stub that records each bitmap it receives. A test opens the screen with order
 * extras and polls until the order HTML reaches the WebView. It then opens the print dialog, picks
 * a printer, presses a button and checks what left the app: a started intent, a print job name,
 * recorded bitmaps or a toast.
 */
package com.ralbevex.yelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.RadioButton;

import com.braratia.sunmiprinterutill.PrintMe;
import com.ralbevex.yelo.retrofit2.RestClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import merchantapi.MerchantApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import woyou.aidlservice.jiuiv5.IWoyouService;

@RunWith(RobolectricTestRunner.class)
public class PrintScreenTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown.
     */
    private MerchantApiServer api;
    /**
     * Holds the bitmaps the printer stub received; JUnit builds a new test instance for each test,
     * so the list starts empty every time.
     */
    private final List<Bitmap> printed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        api = new MerchantApiServer();
        // RestClient reads this property each time it builds a client, so it has to be set before
        // any screen opens.
        System.setProperty(RestClient.BASE_URL_PROPERTY, api.baseUrl());
        // the Sunmi printer service as the device binds it
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PrintMe.SERVICE_ACTION).setPackage(PrintMe.SERVICE_PACKAGE),
                new ComponentName(PrintMe.SERVICE_PACKAGE, "Printer"),
                new IWoyouService.Stub() {
                    // Every printBitmap call from PrintMe lands here, while lineWrap is accepted
                    // and ignored.
                    @Override
                    public void printBitmap(Bitmap bitmap) {
                        printed.add(bitmap);
                    }

                    @Override
                    public void lineWrap(int lines) {
                    }
                });
    }

    @After
    public void tearDown() {
        api.stop();
        // Clearing the property lets other test classes fall back to BuildConfig.BASE_URL.
        System.clearProperty(RestClient.BASE_URL_PROPERTY);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. The server answers on
     * another thread, and Retrofit posts its callback to the main looper, which runs it only when
     * idled here. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private PrintActivity open(String orderId, String accessToken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                .putExtra(Constants.ORDER_ID, orderId).putExtra(Constants.ACCESS_TOKEN, accessToken)
                .putExtra(Constants.MARKETPLACE_USERID, "77").putExtra(Constants.USER_ID, "5")
                .putExtra(Constants.USER_TYPE, "MERCHANT");
        // setup() takes the activity through its start-up lifecycle calls before returning it.
        return Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
    }

    private PrintActivity openLoaded() throws InterruptedException {
        PrintActivity screen = open("1001", "merchant-test-token");
        // The order HTML reaches the screen through loadDataWithBaseURL, so a recorded call means
        // the API has answered.
        waitFor(() -> shadowOf(screen.webview).getLastLoadDataWithBaseURL() != null);
        return screen;
    }

    /** Opens the print dialog, checks the given choice (or none) and presses the button. */
    private Dialog choose(PrintActivity screen, int choice, int button) {
        screen.printButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A choice of 0 leaves every radio button unchecked.
        if (choice != 0) {
            ((RadioButton) dialog.findViewById(choice)).setChecked(true);
        }
        // a screen gives the WebView its frame; under Robolectric layout() can't, so set it
        screen.webview.setRight(384);
        screen.webview.setBottom(600);
        press(dialog.findViewById(button));
        return dialog;
    }

    private static void press(View button) {
        button.performClick();
        // Idling runs whatever the click posted, such as a dialog dismissal or a started activity,
        // before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printScreenLoadsTheOrdersHtmlFromTheApi() throws Exception {
        PrintActivity screen = openLoaded();
        String html = shadowOf(screen.webview).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Order #1001"));
        assertTrue(html.contains("Margherita pizza"));
        assertTrue(html.contains("$23.75"));
        // printString keeps the exact HTML that was loaded, which the printing paths send on
        // later.
        assertEquals(html, screen.printString);
    }

    @Test
    public void apiErrorsReachFailureAndLoadNothing() throws Exception {
        PrintActivity screen = open("9999", "merchant-test-token");
        // For order 9999 the toast shows the error message exactly as the server wrote it, and
        // nothing is loaded.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Order 9999 not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.webview).getLastLoadDataWithBaseURL());

        // With the server stopped, the call fails without a response, so the toast starts with No
        // connection and printString stays empty.
        api.stop();
        ShadowToast.reset();
        screen = open("1001", "merchant-test-token");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No connection"));
        assertEquals("", screen.printString);
    }

    @Test
    public void cancelOrSelectWithNoChoiceJustCloses() throws Exception {
        PrintActivity screen = openLoaded();
        // Cancel closes the dialog even with a choice checked, and Select with nothing checked
        // closes it too; neither starts an activity or prints.
        assertFalse(choose(screen, R.id.RBStarPrint, R.id.BTCancel).isShowing());
        assertFalse(choose(screen, 0, R.id.BTSelect).isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(printed.isEmpty());
    }

    @Test
    public void starPrintingSendsTheHtmlToPassPrnt() throws Exception {
        PackageInfo passPrnt = new PackageInfo();
        passPrnt.packageName = "jp.star_m.passprnt";
        // Registering this package makes the screen treat the printing app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(passPrnt);
        PrintActivity screen = openLoaded();
        choose(screen, R.id.RBStarPrint, R.id.BTSelect);

        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        Uri link = sent.getData();
        assertEquals("starpassprnt://v1/print/nopreview", link.buildUpon().clearQuery().build().toString());
        assertEquals("3", link.getQueryParameter("size"));
        assertEquals("print_yelo://", link.getQueryParameter("back"));
        assertEquals("enable", link.getQueryParameter("popup"));
        assertEquals(screen.printString, link.getQueryParameter("html"));
        assertEquals(screen.printString,
                new String(Files.readAllBytes(new File(screen.getFilesDir(), "index.html").toPath())));
    }

    @Test
    public void starPrintingWithoutPassPrntOffersItsStorePage() throws Exception {
        PrintActivity screen = openLoaded();
        // No such package is installed in this test, so the screen offers the store page instead.
        choose(screen, R.id.RBStarPrint, R.id.BTSelect);

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install APK", shadowOf(offer).getTitle());
        press(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Uri.parse("market://details?id=jp.star_m.passprnt"),
                shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void androidPrintingHandsTheWebViewToPrintManager() throws Exception {
        choose(openLoaded(), R.id.RBWVPrint, R.id.BTSelect);
        // The leading space is part of the job name the screen passes.
        assertEquals(" My Print Job", RecordingPrintManager.jobName);
    }

    /** The system's PrintManager, which Robolectric leaves without a print service. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so the test can read what the shadow saw, because Robolectric creates the shadow
         * instance itself.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
                                 PrintAttributes attributes) {
            jobName = printJobName;
            return null;
        }
    }

    @Test
    public void sunmiPrintingSendsTheWebViewsBitmapToThePrinterService() throws Exception {
        PrintActivity screen = openLoaded();
        choose(screen, R.id.RBSunmiPrint, R.id.BTSelect);

        // Expects one bitmap whose size equals the frame that choose gave the WebView: 384 by 600.
        assertEquals(1, printed.size());
        assertEquals(384, printed.get(0).getWidth());
        assertEquals(600, printed.get(0).getHeight());
    }

    @Test
    public void returnLinkShowsItsUriAndOkCloses() {
        // Opening PrintActivity with a view intent in the back-link scheme should show a Result
        // dialog with the whole URI; pressing OK finishes the screen.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("print_yelo://?passprnt_code=0"));
        PrintActivity screen = Robolectric.buildActivity(PrintActivity.class, back).setup().get();

        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(result);
        assertEquals("Result", shadowOf(result).getTitle());
        assertEquals("print_yelo://?passprnt_code=0", shadowOf(result).getMessage());
        press(result.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
    }
}
