/*
 * Stand-in for the Sunmi printer service (a device): each bitmap it is asked to print becomes a
 * PNG file, its paper, in the files folder's "sunmi-paper" directory. Fed lines are logged.
 */
package woyou.aidlservice.jiuiv5;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaperPrinterService extends Service {
    private static final String TAG = "PaperPrinter";

    private int printed;

    private final IWoyouService.Stub binder = new IWoyouService.Stub() {
        @Override
        public void printBitmap(Bitmap bitmap) {
            File dir = new File(getFilesDir(), "sunmi-paper");
            File page = new File(dir, "page-" + (printed + 1) + ".png");
            try {
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(page)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                printed++;
                Log.i(TAG, "Printed " + bitmap.getWidth() + "x" + bitmap.getHeight() + " to " + page);
            } catch (IOException e) {
                Log.e(TAG, "Paper jam", e);
            }
        }

        @Override
        public void lineWrap(int lines) {
            Log.i(TAG, "Fed " + lines + " lines");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
