/*
 * Binds the printer service once, when constructed, and keeps its binder in a field that the
 * connection callbacks set and clear; sendViewToPrinter renders a view to a bitmap and sends it
 * over that binder. Binding is asynchronous, so a call made before onServiceConnected arrives, or
 * after a disconnect, only logs a warning and prints nothing.
 */
package com.braratia.sunmiprinterutill;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Prints views on the Sunmi printer through its printer service, which it binds on creation.
 */
public class PrintMe {
    private static final String TAG = "PrintMe";
    public static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    public static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final int FEED_LINES = 3;

    /**
     * Null until the system connects the service, and null again after the service drops;
     * sendViewToPrinter checks it before every print.
     */
    private IWoyouService woyouService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    public PrintMe(Context context) {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // Binding through the application context ties the connection to the app rather than to
        // the activity that passed the context. A false result means no service answers this
        // action in that package.
        if (!context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "No Sunmi printer service on this device");
        }
    }

    /**
     * Draws the view as it is now into a bitmap of its size, prints it and feeds the paper.
     */
    public void sendViewToPrinter(View view) {
        if (woyouService == null) {
            Log.w(TAG, "Sunmi printer service not connected");
            return;
        }
        // A view that is not laid out yet has a width or height of 0, and createBitmap throws
        // IllegalArgumentException for that. A 384 by 600 view gives a 921,600-byte ARGB_8888
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try {
            woyouService.printBitmap(bitmap);
            woyouService.lineWrap(FEED_LINES);
        } catch (RemoteException e) {
            Log.e(TAG, "Printing failed", e);
        }
    }
}
