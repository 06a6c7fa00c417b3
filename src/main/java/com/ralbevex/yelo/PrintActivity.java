/*
 * Fetches an order's printable HTML from the server, shows it in a WebView and lets the user print
 * it in one of three ways: through the PassPRNT app by a URI that carries the HTML, through the
 * system print service using the WebView's content, or by handing the WebView to PrintMe. The
 * fetch runs only when the activity is started with extras, and printing uses whatever printString
 * and the WebView hold at that moment, which stay empty until the fetch succeeds. When started
 * with a data URI, such as the back link given to PassPRNT, it shows that URI in a dialog and
 * closes.
 */
package com.ralbevex.yelo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braratia.sunmiprinterutill.PrintMe;
import com.ralbevex.yelo.retrofit2.APIError;
import com.ralbevex.yelo.retrofit2.CommonParams;
import com.ralbevex.yelo.retrofit2.ResponseResolver;
import com.ralbevex.yelo.retrofit2.RestClient;
import com.ralbevex.yelo.retrofit2.models.BaseModel;

import java.io.OutputStreamWriter;

import retrofit2.Call;

public class PrintActivity extends AppCompatActivity {
    Button printButton;
    String userId = "";
    String accessToken = "";
    String marketPlaceUserId = "";
    String userIdIntent = "";
    /**
     * Empty until the order request succeeds; both the PassPRNT URI and writeToFile read it.
     */
    String printString = "";
    String orderId = "";
    String userType = "";
    private Dialog dialog;
    PackageManager pm;
    WebView webview;
    private PrintMe printMe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        printButton = findViewById(R.id.printBUtton);
        printMe=new PrintMe(this);
        webview=findViewById(R.id.webview);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // JavaScript is enabled so scripts in the returned HTML run; wide viewport with overview
        // mode fits the page to the screen width.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setMinimumFontSize(10);
        pm = this.getPackageManager();
        if(getIntent().getExtras()!=null) {

            orderId = getIntent().getStringExtra(Constants.ORDER_ID);
            accessToken = getIntent().getStringExtra(Constants.ACCESS_TOKEN);
            marketPlaceUserId = getIntent().getStringExtra(Constants.MARKETPLACE_USERID);
            userIdIntent = getIntent().getStringExtra(Constants.USER_ID);
            userType = getIntent().getStringExtra(Constants.USER_TYPE);
            // The order id extra must be a decimal integer string; a null or non-numeric value
            // makes parseInt throw and stops onCreate.
            apiHitToPrintItem(Integer.parseInt(orderId),accessToken,marketPlaceUserId,userIdIntent,userType);
        }
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrintDialog();
            }
        });
        // Runs after the fetch is queued; a deep-link start without extras skips the fetch and
        // only shows the result dialog.
        outputReturnValue();
    }
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which maps to
        // false.
        if(packageManager == null) return false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* ------
       Shows the data this activity was opened with through the deep link.
       ------ */
    private void outputReturnValue() {
        Intent intent = getIntent();
        // A start from the launcher or a plain intent has no data URI and so no scheme, and
        // nothing is shown.
        if (intent.getScheme() == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Result")
                .setMessage(intent.getDataString())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /* ------
       Sends the order HTML to the PassPRNT app
       ------ */
    private void print() {


        String scheme = "starpassprnt";

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority("v1");
        builder.path("/print/nopreview");
        builder.appendQueryParameter("size", "3");
        builder.appendQueryParameter("back", "print_yelo://");    // This app's deeplink
        builder.appendQueryParameter("popup", "enable");
        // Writes the same HTML to the private file index.html before it is embedded in the query.
        writeToFile();
        builder.appendQueryParameter("html", printString);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(builder.build());
        // If nothing handles the scheme this throws ActivityNotFoundException, which is why
        // printStar checks for the PassPRNT package first.
        startActivity(intent);
    }
    /**
     * Sends the access token, marketplace user id, user id, order id as job_id and user type as
     * request parameters. On success the response's data field, cast to String, becomes
     * printString and is loaded into the WebView; on failure both stay unchanged.
     */
    public  void apiHitToPrintItem(int orderId, String accessToken, String marketPlaceUserId, String userId, String userType){

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", accessToken).add("marketplace_user_id", marketPlaceUserId);
        builder.add("user_id", userId);
        builder.add("job_id", orderId);
        builder.add("user_type", userType);
        Call<BaseModel> call = RestClient.getApiInterface(this).printOrderDetail(builder.build().getMap());

        call.enqueue(new ResponseResolver<BaseModel>(PrintActivity.this, true, true) {
            @Override
            public void success(BaseModel data) {
                printString = (String) data.data;
                // loadDataWithBaseURL takes the HTML inline as UTF-8, and relative references in
                // it resolve against the given base URL.
                webview.loadDataWithBaseURL("blarg://ignored", printString, "text/HTML", "UTF-8", "");
            }

            @Override
            public void failure(APIError error, BaseModel data) {

            }
        });
    }

    private void writeToFile(){
        // MODE_PRIVATE replaces any earlier content; the writer is closed even if the write fails,
        // and any exception only shows a toast.
        try (OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(openFileOutput("index.html",
                            Context.MODE_PRIVATE))) {
            outputStreamWriter.write(printString);
        }
        catch (Exception e){
            Toast.makeText(this, "Exception: "+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showPrintDialog() {
        dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT ) );
        dialog.setContentView(R.layout.printer_dialog_layout);
        // Together these leave the two buttons as the only way out of the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        RadioButton RBStarPrint = dialog.findViewById(R.id.RBStarPrint);
        RadioButton RBWVPrint = dialog.findViewById(R.id.RBWVPrint);
        RadioButton RBSunmiPrint = dialog.findViewById(R.id.RBSunmiPrint);
        TextView tvHeading = dialog.findViewById(R.id.tv_heading);
        Button btnSelect = dialog.findViewById(R.id.BTSelect);
        Button btnCancelPrint = dialog.findViewById(R.id.BTCancel);

        RBStarPrint.setText(R.string.text_star_printer);
        RBWVPrint.setText(R.string.text_webview_print);
        RBSunmiPrint.setText(R.string.text_sunmi_printer);
        tvHeading.setText(R.string.text_select_print_type);
        btnSelect.setText(R.string.select);
        btnCancelPrint.setText(R.string.cancel);


        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // Radio buttons are tested in the order Star, system print, PrintMe; with none
                 // checked, Select just closes the dialog.
                 if(RBStarPrint.isChecked()){
                    printStar();
                }else if(RBWVPrint.isChecked()){
                    printOrderWebView();
                }else if(RBSunmiPrint.isChecked()){
                     printSunmi();
                 }
                dialog.dismiss();
            }
        });

        btnCancelPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    private void printSunmi(){
        printMe.sendViewToPrinter(webview);
    }
    private void printStar(){
        // PassPRNT must be installed for its URI scheme to be handled; otherwise the user is
        // offered its store page.
        if(isPackageInstalled("jp.star_m.passprnt",pm)){
            print();
        }else{


            new AlertDialog.Builder(PrintActivity.this, R.style.AlertDialogTheme)
                    .setTitle("Install APK")
                    .setMessage("Install PASSPrnt app first!")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The market: scheme needs a store app; if none handles it, the
                                // https page opens instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.star_m.passprnt")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.star_m.passprnt")));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();



        }
    }
    public void printOrderWebView(){

        // PrintManager and WebView.createPrintDocumentAdapter(String) need API 21, so on older
        // versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PrintManager printManager = (PrintManager)this.getSystemService(Context.PRINT_SERVICE);
            String jobName = " My Print Job";
            PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter("MyDocument");
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }
}
