package com.zalvelio.sportwatch.ble.assist;

import android.app.Activity;

/**
 * Drives AsistActivity, the screen through which the SDK asks the user to switch Bluetooth on.
 */
public interface StateListener {

    void onActivityCreated(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode);
}
