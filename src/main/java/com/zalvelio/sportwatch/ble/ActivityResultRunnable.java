package com.zalvelio.sportwatch.ble;

import android.content.Intent;

/**
 * Hands the result of the Bluetooth enable request to the waiting listener, or closes the screen
 * when none waits.
 */
final class ActivityResultRunnable implements Runnable {
    private final AsistActivity activity;
    private final int requestCode;
    private final int resultCode;

    ActivityResultRunnable(AsistActivity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        if (AsistActivity.pendingCallback != null) {
            AsistActivity.pendingCallback.onActivityResult(activity, requestCode, resultCode);
        } else {
            activity.finish();
        }
    }
}
