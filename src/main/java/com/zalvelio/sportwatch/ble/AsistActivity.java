/*
 * Helper activity that passes itself to a statically stored StateListener when it is created, and
 * finishes at once when no listener is set. Results for request code 999 are handed to an
 * ActivityResultRunnable after a delay, through a Handler on the thread that delivers the result.
 */
package com.zalvelio.sportwatch.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalvelio.sportwatch.ble.assist.StateListener;

public class AsistActivity extends Activity {
    /**
     * Static, so it outlives any single activity instance; it is written only through
     * setPendingCallback.
     */
    static StateListener pendingCallback;

    public static void setPendingCallback(StateListener pendingCallback){
        AsistActivity.pendingCallback = pendingCallback;
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no listener nothing can take the result, so the activity closes.
        if (AsistActivity.pendingCallback == null) {
            finish();
            return;
        }
        // Request codes other than 999 are ignored, and the activity stays open.
        if (requestCode == 999) {
            // A successful result is forwarded after 50 ms and any other result after 2000 ms.
            int delay = 2000;
            if (resultCode == RESULT_OK) {
                delay = 50;
            }
            new Handler().postDelayed(new ActivityResultRunnable(this, requestCode, resultCode, data), delay);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AsistActivity.pendingCallback != null) {
            AsistActivity.pendingCallback.onActivityCreated(this);
            return;
        }
        finish();
    }
}
