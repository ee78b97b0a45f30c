/*
 * Dumps a finished transfer to a new .bin file on external storage, named by the local time to the
 * second.
 */
package io.mega.megablelib;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UtilsFile {

    private static final String TAG = UtilsFile.class.getSimpleName();

    /**
     * Keeps a copy of a finished big-data transfer under megaBle/ on external storage.
     */
    static void savaFileToSD(byte[] data) {
        File dir = new File(Environment.getExternalStorageDirectory(), "megaBle");
        // The result of mkdirs is ignored: if the folder cannot be made, opening the stream fails
        // and the IOException is logged, not thrown.
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".bin";
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        } catch (IOException e) {
            MLog.e(TAG, "save failed: " + e.getMessage());
        }
    }
}
